import java.util.Random;

public class RandomRange {
	private Random s;
	public RandomRange() { s = new Random(); }
	// random value in [0, r]
	public int nextUpTo(int r) { return Math.abs((s.nextInt())>>>1) % (r+1); }
	// random value in [s1, s2]
	public int nextBetween(int s1, int s2) { return s1 + Math.abs((s.nextInt())>>>1) % (s2-s1+1); }
}
