/**
 * Holds one player's name, email, three face-part numbers, score and crossover flag. toString
 * joins every field except score with '~', in the order SaveManager.parseProfile reads back, so
 * name and email must not contain '~'.
 */
class PlayerProfile{
	
	String name;
	String email;
	int head;
	int eyes;
	int mouth;
	int score;
	
	byte crossover;
	
	public PlayerProfile(String name, String email, int head, int eyes, int mouth){
		this.name = name;
		this.email = email;
		this.head = head;
		this.eyes = eyes;
		this.mouth = mouth;
	}
	
	public PlayerProfile(String name, String email, int head, int eyes, int mouth, int score){
		this(name,email,head,eyes,mouth);
		this.score = score;
	}
	
	public PlayerProfile(String name, String email, int head, int eyes, int mouth, byte crossover){
		this(name,email,head,eyes,mouth);
		this.crossover = crossover;
	}
	
	public String toString(){
		return name + "~" + email + "~" + head + "~" + eyes + "~" + mouth + "~" + crossover;
	}
	
}
