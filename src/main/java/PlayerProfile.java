class PlayerProfile{
	
	String name;
	String email;
	int levelIndex;
	int level;
	int rank;
	int score;
	
	byte unlocked;
	
	public PlayerProfile(String name, String label, int levelIndex, int level, int rank){
		this.name = name;
		this.email = label;
		this.levelIndex = levelIndex;
		this.level = level;
		this.rank = rank;
	}
	
	public PlayerProfile(String name, String label, int levelIndex, int level, int rank, int score){
		this(name,label,levelIndex,level,rank);
		this.score = score;
	}
	
	public PlayerProfile(String name, String label, int levelIndex, int level, int rank, byte p){
		this(name,label,levelIndex,level,rank);
		this.unlocked = p;
	}
	
	public String toString(){
		return name + "~" + email + "~" + levelIndex + "~" + level + "~" + rank + "~" + unlocked;
	}
	
}
