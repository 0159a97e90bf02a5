/*
 * Persists game data in MIDP record stores and pushes what it reads into static fields of
 * BattleCanvas and MemoryGame instead of returning it. Each level has a store per profile, named
 * from LEVEL_STORE_NAMES plus '_' and profileIndex, whose record 1 holds a save flag, an unlock
 * flag and six move-result bytes. One shared score store keeps (flag, profile index, score)
 * records, one profile store keeps '~'-joined profile strings, and three settings stores each keep
 * a flag and an int. saveLevel, saveProfile and updateProfile overwrite record 1 of a level store,
 * so loadLevels must first have created it for that profile. Store and I/O errors are caught and
 * only printed or ignored, so a failed call leaves earlier state.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class SaveManager{
	
	/**
	 * Static, so each new instance replaces the canvas seen by all of them.
	 */
	static BattleCanvas game;
	
	static String prefix = "";
	
	static String[] levelNames;
	
	/**
	 * Shared handle that most methods reopen and close in turn, so their calls must not
	 * interleave.
	 */
	static RecordStore store = null;
	static String placeholder = "***";
	static int savedValue;
	static byte[] recordData, buffer;
	
	static int maxSlots = 2;
	
	/**
	 * Id returned by the latest addRecord in saveSetting. loadSetting reads this same id from
	 * whichever settings store it opens.
	 */
	static int lastRecordId = 1;
	static int profileLimit = 5;
	static int trainingRecordId = 1;
	
	static int firstLevelIndex = 0;
	static int unusedCounter = 0;
	
	static String SOUND_STORE = "HipHop_Sound";
	static String VIBRA_STORE = "HipHop_Vibra";
	static String LIGHTS_STORE = "HipHop_Lights";
	
	static String[] LEVEL_STORE_NAMES = new String[] {"Level_X1","Level_X2","Level_X3"};
	
	/**
	 * 1-based record id of the current profile. It picks the level stores, while
	 * BattleCanvas.selectedPlayerId holds the matching 0-based list position.
	 */
	public int profileIndex = 0;
	
	SaveManager(BattleCanvas game){
		this.game = game;
	}
	
	public void saveLevel(int currentLevel, int finishIndex, boolean finishAll){
		try{
			store = RecordStore.openRecordStore(LEVEL_STORE_NAMES[currentLevel] + "_" + profileIndex,true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			
			dos.writeBoolean(true);
			dos.writeBoolean(true);
			// Memory is marked unlocked before the write, so a failed setRecord still leaves the
			// level unlocked in memory.
			BattleCanvas.levelUnlocked[currentLevel] = true;
			
			for(int j = 0; j < 6; j++){
				// With finishAll the in-memory results are copied as they are. Otherwise only slot
				// finishIndex becomes 1, so finishIndex 2 writes the old bytes 0, 1, 3, 4 and 5
				// and a 1 in slot 2.
				if(finishAll){
					dos.writeByte(BattleCanvas.moveResults[currentLevel][j]);
				}
				else{
					if(finishIndex == j){
						dos.writeByte(1);
						BattleCanvas.moveResults[currentLevel][j] = 1;
					}
					else dos.writeByte(BattleCanvas.moveResults[currentLevel][j]);
				}
			}
			
			byte[] b = baos.toByteArray();
			
			// Record 1 must already exist, as loadLevels creates it. Otherwise setRecord throws
			// and nothing is stored.
			store.setRecord(1,b,0,b.length);
			
			store.closeRecordStore();
		}
		catch(Exception e){
			System.out.println("Error in saving Level data");			
		}
	}
	
	public boolean isLevelUnlocked(int currentLevel){
		boolean status = false;
		try{
			// Takes a 1-based level number: isLevelUnlocked(1) reads the first level's store, and
			// a missing or empty store gives false.
			store = RecordStore.openRecordStore(LEVEL_STORE_NAMES[currentLevel-1] + "_"+profileIndex,true);
			int recordNum = store.getNumRecords();
			if(recordNum > 0){
				byte[] b = store.getRecord(1);
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b));
				boolean saveStatus = dis.readBoolean();
				status = dis.readBoolean();
			}
			else{
				status = false;
			}
			store.closeRecordStore();
		}
		catch(Exception e){
			System.out.println("Error checkin if level is locked");
		}
		return status;
	}
	
	public void loadLevels(){
		for(int i = 0; i < LEVEL_STORE_NAMES.length; i++){
			try{
				store = RecordStore.openRecordStore(LEVEL_STORE_NAMES[i] + "_"+profileIndex,true);
				int recordNum = store.getNumRecords();
				if(recordNum > 0){
					byte[] b = store.getRecord(1);
					DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b));
				
					// The save flag is read only to skip it. The unlock flag and the six result
					// bytes follow it.
					boolean status = dis.readBoolean();
					BattleCanvas.levelUnlocked[i] = dis.readBoolean();
					for(int m = 0; m < 6; m++){
						byte result = dis.readByte();
						BattleCanvas.moveResults[i][m] = result;
					}
				}
				else{
					// A new store's first record gets id 1, so the default written here is read
					// back as record 1 next time.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);
					
					dos.writeBoolean(true);
					
					dos.writeBoolean(false);
					BattleCanvas.levelUnlocked[i] = false;
					
					for(int j = 0; j < 6; j++){
						dos.writeByte(-1);
						BattleCanvas.moveResults[i][j] = -1;
					}
					
					byte[] b = baos.toByteArray();
					store.addRecord(b,0,b.length);
				}
				store.closeRecordStore();
			}
			catch(Exception e){
				// A failure on one level is printed, and the loop goes on to the next level.
				System.out.println("Error getting Level data");
			}
		}
	}
	
	public void saveTraining(){
		try{
		// TRAINING level
		RecordStore store = RecordStore.openRecordStore("TRAININ_" + profileIndex,true);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
			
		dos.writeBoolean(true);		//save status
		dos.writeBoolean(true);		//level status
		
		byte[] b = baos.toByteArray();
		
		if(store.getNumRecords() > 0)
			store.setRecord(1,b,0,b.length);
		else
			store.addRecord(b,0,b.length);
			
		// Rewrites level 0 with its current results and unlocks it. loadLevels then reloads all
		// levels so memory matches storage.
		saveLevel(0,-1,true);
		
		loadLevels();
		
		store.closeRecordStore();
		}catch(Exception e){e.printStackTrace();System.out.println("Error in TRAINING profile");}
		
	}
	
	public void saveScore(int index,int score){
		System.out.println("Saving with id : " + index );
		System.out.println("Score : " + score);
		try{
			// One store holds scores for all profiles, and each record is keyed by the profile's
			// list index.
			RecordStore store = RecordStore.openRecordStore("SCORE_DATA" + 1,true);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			
			dos.writeBoolean(true);
			dos.writeInt(index);
			dos.writeInt(score);
			
			byte[] b = baos.toByteArray();
			int recordNum = store.getNumRecords();
			if(recordNum > 0){
				
				boolean found = false;
				
				// Scans ids 1 to n, so records are assumed never deleted. Every record with the
				// same index is overwritten, and one is added only if none matched; for example,
				// saveScore(2,150) rewrites the record holding index 2.
				for(int i = 1; i <= recordNum; i++){
					byte[] b2 = store.getRecord(i);
					DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b2));
					dis.readBoolean();
					int foundIndex = dis.readInt();
					if(foundIndex == index){
						store.setRecord(i,b,0,b.length);
						found = true;
					}
				}
				if(found == false){
					store.addRecord(b,0,b.length);
				}
			}
			else{
				store.addRecord(b,0,b.length);
			}
			store.closeRecordStore();
			
		}catch(Exception e){e.printStackTrace();System.out.println("Error in Saving SCORE");}
	}
	
	public void loadScore(int index){
		try{
			RecordStore store = RecordStore.openRecordStore("SCORE_DATA" + 1,true);
			int recordNum = store.getNumRecords();
			if(recordNum > 0){
				boolean found = false;
				for(int i = 1; i <=recordNum; i++){
					byte[] b = store.getRecord(i);
					DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b));
					boolean status = dis.readBoolean();
					int foundIndex = dis.readInt();
					int score = dis.readInt();
					
					// If several records match, the last one wins. No match or an empty store
					// gives 0, and an exception leaves score unchanged.
					if(foundIndex == index){
						MemoryGame.score = score;
						found = true;
					}
				}
				
				if(found == false){ 
					MemoryGame.score = 0;
				}
			}
			else{
				MemoryGame.score = 0;
			}
			store.closeRecordStore();
		}catch(Exception e){e.printStackTrace();System.out.println("Error in populating SCORE");}
		System.gc();
	}
	
	public void loadHighScores(){
		try{
			RecordStore store = RecordStore.openRecordStore("SCORE_DATA" + 1,true);
			BattleCanvas.highScores.removeAllElements();
			int recordNum = store.getNumRecords();
			if(recordNum > 0){
				for(int i = 1; i <=recordNum; i++){
					byte[] b = store.getRecord(i);
					DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b));
					boolean status = dis.readBoolean();
					int index = dis.readInt();
					int score = dis.readInt();
					
					// Each positive score is written into the PlayerProfile at that list index and
					// the same object is added, so loadProfiles must run first. highScores keeps
					// record order; it is not sorted.
					if(score > 0){
						PlayerProfile prof = (PlayerProfile)BattleCanvas.playerList.elementAt(index);
						prof.score = score;
						System.out.println("Adding HI score of id : " + i);
						BattleCanvas.highScores.addElement(prof);
					}
				}
			}
			store.closeRecordStore();
		}catch(Exception e){e.printStackTrace();System.out.println("Error in getting hi SCORE");}
	}
	
	public void saveProfile(PlayerProfile prof){
		try{
			store = RecordStore.openRecordStore("Profilez" + "_" + 0, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			
			dos.writeBoolean(true);
			dos.writeUTF(prof.toString());
			
			byte[] b = baos.toByteArray();
			
			int recordNum = store.getNumRecords();
			
			// With five profiles stored, the new one takes record 1, which maps to list index 0
			// and score index 0. That profile's three level stores are reset to locked with six -1
			// results.
			if(recordNum == 5){
				// all slots taken: overwrite the first profile and reset its levels
				store.setRecord(1,b,0,b.length);
				profileIndex = 1;
				BattleCanvas.selectedPlayerId = 0;
				
				for(int i = 0; i < 3; i++){
					RecordStore levelStore = RecordStore.openRecordStore(LEVEL_STORE_NAMES[i] + "_" + profileIndex,true);
					ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
					DataOutputStream dos2 = new DataOutputStream(baos2);
					
					dos2.writeBoolean(true);
					dos2.writeBoolean(false);
					
					for(int j = 0; j < 6; j++){
						dos2.writeByte(-1);
					}
					
					byte[] b2 = baos2.toByteArray();
					levelStore.setRecord(1,b2,0,b2.length);
					
					levelStore.closeRecordStore();
				}
				saveScore(0,0);
			}
			else{
				store.addRecord(b,0,b.length);
				// Otherwise the new record's id is recordNum+1: with two profiles stored, it
				// becomes record 3, profileIndex 3 and selectedPlayerId 2.
				profileIndex = recordNum+1;
				BattleCanvas.selectedPlayerId = recordNum;
			}
			
			store.closeRecordStore();
		}
		catch(Exception e){
			System.out.println("Error in saving profile");
		}
	}
	
	public void updateProfile(PlayerProfile prof, int index){
		try{
			store = RecordStore.openRecordStore("Profilez" + "_" + 0, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			
			dos.writeBoolean(true);
			// The passed profile is changed: crossover is set to 1 before it is written over
			// record index.
			prof.crossover = 1;
			dos.writeUTF(prof.toString());
			
			byte[] b = baos.toByteArray();
			store.setRecord(index,b,0,b.length);
			
			store.closeRecordStore();
			
			// The profile's level stores, named with the same 1-based index, are reset to locked
			// with -1 results.
			for(int i = 0; i < 3; i++){
				RecordStore levelStore = RecordStore.openRecordStore(LEVEL_STORE_NAMES[i] + "_" + index,true);
				ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
				DataOutputStream dos2 = new DataOutputStream(baos2);
				
				dos2.writeBoolean(true);
				dos2.writeBoolean(false);
				
				for(int j = 0; j < 6; j++){
					dos2.writeByte(-1);
				}
				
				byte[] b2 = baos2.toByteArray();
				levelStore.setRecord(1,b2,0,b2.length);
				
				levelStore.closeRecordStore();
			}
		}
		catch(Exception e){
			System.out.println("Error in saving profile");
		}
	}
	
	
	public void loadProfiles(){
		try{
			store = RecordStore.openRecordStore("Profilez" + "_" + 0, true);
			int numRecords = store.getNumRecords();
			BattleCanvas.playerList.removeAllElements();
			
			if(numRecords > 0){
				// Record i+1 becomes list position i. A parse error jumps to the catch, leaving
				// only the profiles read so far.
				for(int i = 0 ; i < numRecords; i++){
					byte[] b = store.getRecord(i+1);
					
					DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b));
					boolean flag = dis.readBoolean();
					
					String prof = dis.readUTF();
					
					PlayerProfile profile = parseProfile(prof);
					BattleCanvas.playerList.addElement(profile);
				}
			}
			else{
				BattleCanvas.playerList.removeAllElements();
			}

			store.closeRecordStore();
		}
		catch(Exception e){
			System.out.println("Error getting profilez");
		}
	}
	
	/**
	 * Splits at the first five '~' and takes the rest as crossover. "P1~x~2~0~3~1" gives name P1,
	 * email x, head 2, eyes 0, mouth 3 and crossover 1, and score stays 0.
	 */
	private PlayerProfile parseProfile(String s){
		int firstIndex = s.indexOf("~",0);
		int secondIndex = s.indexOf("~",firstIndex+1);
		int thirdIndex = s.indexOf("~",secondIndex+1);
		int fourthIndex=s.indexOf("~",thirdIndex+1);
		int fifthIndex=s.indexOf("~",fourthIndex+1);
		String name=s.substring(0,firstIndex);		
		String email=s.substring(firstIndex+1,secondIndex);		
		int head=Integer.parseInt(s.substring(secondIndex+1,thirdIndex));
		int eyes=Integer.parseInt(s.substring(thirdIndex+1,fourthIndex));		
		int mouth=Integer.parseInt(s.substring(fourthIndex+1,fifthIndex));
		byte crossover=(byte)Integer.parseInt(s.substring(fifthIndex+1,s.length()));
		return new PlayerProfile(name,email,head,eyes,mouth,crossover);
	}

	/**
	 * Id 0 is sound, 1 vibration and 2 lights. Stores are opened without creating, so a missing
	 * store throws RecordStoreNotFoundException and nothing is saved; loadSetting is what creates
	 * them.
	 */
	public void saveSetting(int value, byte id){
		try{
			try{
				if(id == 0){
					store = RecordStore.openRecordStore(SOUND_STORE, false);
				}
				else if(id == 1){
					store = RecordStore.openRecordStore(VIBRA_STORE, false);
				}
				else if(id == 2){
					store = RecordStore.openRecordStore(LIGHTS_STORE, false);
				}
			
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				try{
					dos.writeBoolean(true);
					dos.writeInt(value);
				
					recordData = baos.toByteArray();
					if(store.getNumRecords() == 0){
						lastRecordId = store.addRecord(recordData, 0, recordData.length);
					}
					else{
						// replace the store so it holds only the new value
						if(id == 0){
							// The store must be closed before deleteRecordStore, which refuses an
							// open store. In the recreated store the first record again gets id 1.
							store.closeRecordStore();
							RecordStore.deleteRecordStore(SOUND_STORE);
							store = RecordStore.openRecordStore(SOUND_STORE, true);
							lastRecordId = store.addRecord(recordData, 0, recordData.length);
						}
						else if(id == 1){
							store.closeRecordStore();
							RecordStore.deleteRecordStore(VIBRA_STORE);
							store = RecordStore.openRecordStore(VIBRA_STORE, true);
							lastRecordId = store.addRecord(recordData, 0, recordData.length);
						}
						else if(id == 2){
							store.closeRecordStore();
							RecordStore.deleteRecordStore(LIGHTS_STORE);
							store = RecordStore.openRecordStore(LIGHTS_STORE, true);
							lastRecordId = store.addRecord(recordData, 0, recordData.length);
						}
					}
					// Reads the record back so savedValue holds what was actually stored.
					recordData = store.getRecord(lastRecordId);
					DataInputStream dis = new DataInputStream(new ByteArrayInputStream(recordData));
					boolean status = dis.readBoolean();
					savedValue = dis.readInt();
			
					store.closeRecordStore();
				}
				catch(IOException ioe){
				}
			}
			catch(RecordStoreNotFoundException rsfne){
			}
		}
		catch(RecordStoreException rse){
		}
	}
	
	public void loadSetting(byte id){
		try{
			if(id == 0)
				store= RecordStore.openRecordStore(SOUND_STORE, true);
			else if(id == 1)
				store = RecordStore.openRecordStore(VIBRA_STORE, true);
			else if(id == 2)
				store = RecordStore.openRecordStore(LIGHTS_STORE, true);
			// A stored 1 turns the setting on and any other value turns it off; for example,
			// saving 0 for id 0 later sets soundOn false. An empty store leaves the setting on.
			if(store.getNumRecords() > 0){
				recordData = store.getRecord(lastRecordId);
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(recordData));
				boolean status = dis.readBoolean();
				int data = dis.readInt();
				if(id == 0){
					if(data == 1){
						BattleCanvas.soundOn = true;
					}
					else{
						BattleCanvas.soundOn = false;
					}
				}
				else if(id == 1){
					if(data == 1){
						BattleCanvas.vibraOn = true;
					}
					else{
						BattleCanvas.vibraOn = false;
					}
				}
				else if(id == 2){
					if(data == 1){
						BattleCanvas.lightsOn = true;
					}
					else{
						BattleCanvas.lightsOn = false;
					}
				}
			}
			else{
				if(id == 0){
					BattleCanvas.soundOn = true;
				}
				else if(id == 1){
					BattleCanvas.vibraOn = true;
				}
				else if(id == 2){
					BattleCanvas.lightsOn = true;
				}
			}
			store.closeRecordStore();
		}
		catch(RecordStoreException rse){
			System.out.println("ERROR in gamedatemanager: " +  rse);
		}
		catch(IOException e){
			System.out.println("ERROR1 in gamedatamanager: " + e);
		}
	}
	
}
