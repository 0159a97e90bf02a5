/*
 * Draws text from PNG glyph sheets laid out six cells per row. Each glyph is drawn by clipping to
 * one cell at the pen position and offsetting the whole sheet so the wanted cell lands inside the
 * clip. drawScore uses the lazily loaded score sheet, while drawText picks one of four preloaded
 * sheets by style and falls back to the system font for characters the sheets lack. After every
 * glyph the clip is reset to the full screen, so a caller's clip is not kept.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class BitmapTextRenderer{

	public static final byte STYLE_SMALL_BLACK = 0;
	public static final byte STYLE_WHITE = 1;
	public static final byte STYLE_WIDE_WHITE = 2;
	public static final byte STYLE_BLACK = 3;

	public static void drawScore(Graphics g, String str, int X, int Y){
		char[] arr = str.toUpperCase().toCharArray();
		int tempX = X;
		int diff = 7;
		int jumpY = 6;
		int adjuster = 1;
		for(int j=0;j<arr.length;j++){
			// Offsets count from '0'. For '7' the offset is 7, which is column 1 of row 1, so the
			// sheet is drawn at tempX-1-7, Y-1-6.
			int offSet = arr[j]-48;
			int drawX = tempX-adjuster-(offSet%6)*diff;
			int drawY = Y-adjuster-(offSet/6)*jumpY;
			g.setClip(tempX,Y,diff,jumpY);
				// The glyph during which the sheet is loaded is not drawn, though the pen still
				// advances one cell.
				if(BattleCanvas.scoreFont == null){
					try{
								BattleCanvas.scoreFont = Image.createImage("/font_6_6_score.png");
							}
							catch(Exception e){
								System.out.println("Error loading score font");
							}
						}
					else{
						g.drawImage(BattleCanvas.scoreFont,drawX,drawY,g.TOP | g.LEFT);
					}
					g.setClip(0,0,BattleCanvas.screenWidth,BattleCanvas.screenHeight);
					tempX += diff;
				}
	}

	public static void drawText(Graphics g, String str, int X, int Y, byte style){
		char[] arr = str.toUpperCase().toCharArray();
		int tempX = X;
		int diff = 6;
		int jumpY = 6;
		int adjuster =1;
		switch(style){
			// Cell widths differ by style (4, 6, 7 and 6 pixels). The font and colour set here
			// only affect the drawString fallback, not the sheet images.
			case STYLE_SMALL_BLACK: diff = 4;
									jumpY = 6;
									g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
									g.setColor(0,0,0);
									break;
			case STYLE_WHITE: diff = 6;
									jumpY = 6;
									g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
									g.setColor(255,255,255);
									break;
			case STYLE_WIDE_WHITE: diff = 7;
									jumpY = 6;
									g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
									g.setColor(255,255,255);
									break;
			case STYLE_BLACK: diff = 6;
								jumpY = 6;
								g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
								g.setColor(0,0,0);
								break;
		}
		for(int j=0;j<arr.length;j++){
			if(arr[j] == ' '){
				tempX += diff;
			}
			else{
				int offSet = 0;
				if(arr[j]=='.'){
					offSet = 43;
				}
				else if(arr[j]=='-'){
					offSet = 44;
				}
				else if(arr[j]=='('){
					offSet = 45;
				}
				else if(arr[j]==')'){
					offSet = 46;
				}
				else if(arr[j]<48 || arr[j]>90){
					g.drawString(""+arr[j],tempX,Y,g.TOP | g.LEFT);
					tempX += diff;
					continue;
				}
				else{
					offSet = arr[j]-48;
				}
				// the glyph sheet is 6 cells wide; clip to one cell and shift the sheet under it
				int drawX = tempX-adjuster-(offSet%6)*diff;
				int drawY = Y-adjuster-(offSet/6)*jumpY;
				g.setClip(tempX,Y,diff,jumpY);
				switch(style){
					case STYLE_SMALL_BLACK: g.drawImage(BattleCanvas.smallBlackFont,drawX,drawY,g.TOP | g.LEFT); break;
					case STYLE_WHITE: g.drawImage(BattleCanvas.whiteFont,drawX,drawY,g.TOP | g.LEFT); break;
					case STYLE_WIDE_WHITE: g.drawImage(BattleCanvas.wideWhiteFont,drawX,drawY,g.TOP | g.LEFT); break;
					case STYLE_BLACK: g.drawImage(BattleCanvas.blackFont,drawX,drawY,g.TOP | g.LEFT); break;
				}
				g.setClip(0,0,BattleCanvas.screenWidth,BattleCanvas.screenHeight);
				tempX += diff;
			}
		}
	}

}
