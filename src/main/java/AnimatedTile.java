/*
 * Animates one sprite through a list of move codes. reset sizes moves to the owner's movesPerRound
 * and fills it with -1. randomizeMoves then fills it, and a partner tile's list, with the codes 0,
 * 1, 4 and 7. animateMove is called once per frame: it draws one image from the player or opponent
 * frame set and returns true when that move's animation ends.
 */
import javax.microedition.lcdui.Graphics;

class AnimatedTile{
	
	MemoryGame owner;
	int posX;
	int posY;
	int frame = 0;
	byte step = 0;
	/**
	 * Static, so every tile shares one counter, and reset on any tile clears it for all.
	 */
	static byte roundsDone = 0;
	byte moveIndex = 0;
	int[] moves;
	boolean useAltImages = false;
	
	public AnimatedTile(MemoryGame owner,int x,int y,boolean value){
		this.owner = owner;
		posX = x;
		posY = y;
		useAltImages = value; 
	}
	
	public void reset(){
		roundsDone = 0;
		moveIndex = 0;
		step = 0;
		moves = null;
		// Must run on both tiles before randomizeMoves, since moves stays null until then and the
		// friend's list is written too.
		moves = new int[owner.movesPerRound];
		for(int i=0;i<moves.length;i++)
			moves[i] = -1;
	}
	
	// the friend tile gets the same state, remapped when the current player plays crossover
	public void randomizeMoves(AnimatedTile friend){
		RandomRange range = new RandomRange();
		int value = 0;
		for(int i=0;i<moves.length;i++){
			// Only results 0 to 3 are mapped. With crossover set, the friend's code is mirrored, 1
			// with 7 and 0 with 4, so case 0 gives this tile 1 and the friend 7.
			value = range.nextUpTo(3);
			switch(value){
				case 0: moves[i] = 1; 
						friend.moves[i] = owner.canvas.currentPlayer.crossover == 0 ? 1 : 7;
						break;
				case 1: moves[i] = 0;
						friend.moves[i] = owner.canvas.currentPlayer.crossover == 0 ? 0 : 4;
						break;
				case 2: moves[i] = 4; 
						friend.moves[i] = owner.canvas.currentPlayer.crossover == 0 ? 4 : 0;
						break;
				case 3: moves[i] = 7;
						friend.moves[i] = owner.canvas.currentPlayer.crossover == 0 ? 7 : 1;
			}
		}
	}
	
	private void drawFrame(Graphics g){
		if(useAltImages){
			g.drawImage(BattleCanvas.playerFrames[frame],posX,posY,g.BOTTOM | g.HCENTER);
		}
		else{
			g.drawImage(BattleCanvas.opponentFrames[frame],posX,posY,g.BOTTOM | g.HCENTER);
		}
	}
	
	// each move has its own pair of animation frames
	public boolean animateMove(Graphics g, int move){
		boolean ret = false;
		switch(move){
			case -2: ret = animateFrames(g,10,11); break;
			case -1: ret = animateFrames(g,0,1); break;
			case 0: ret = animateFrames(g,4,5); break;
			case 1: ret = animateFrames(g,2,3); break;
			case 4: ret = animateFrames(g,6,7); break;
			case 7: ret = animateFrames(g,8,9); break;
		}
		return ret;
	}
	private boolean animateFrames(Graphics g, int index1,int index2)
	{
		// Each move spans six calls: steps 0 to 2 show the first frame, steps 3 and 4 the second,
		// and step 5 shows the second again, resets step and returns true.
		if(step>=0 && step<=2)
		{
			this.frame = index1;
			drawFrame(g);
			step++;
		}
		else if(step>=3 && step<=4)
		{
			this.frame = index2;
			drawFrame(g);
			step++;
		}
		else if(step>=5){
			this.frame = index2;
			drawFrame(g);
			step=0;
			return true;
		}
		return false;
	}
	
}
