/*
 * Holds one card's identifier and texture, an optional description and a king flag, plus a
 * rectangle for its bounds.
 */
package alsario.game.kingscup;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Rectangle;

public class Card {
	private Texture texture;
	private Rectangle rectangle;
	private String id;
	private String description;
	private boolean isKing;
	/**
	 * Every new card gets the same 200 by 300 rectangle at (50, 50). Description stays null and
	 * isKing stays false until their setters run.
	 */
	public Card(String id, Texture texture){
		this.id = id;
		this.texture = texture;
		rectangle = new Rectangle();
		rectangle.height = 300;
		rectangle.width = 200;
		rectangle.x = 50;
		rectangle.y = 50;
	}
	public Rectangle getRectangle() {
		return rectangle;
	}
	
	public Texture getTexture() {
		return texture;
	}
	
	public String getID() {
		return id;
	}
	
	public String getDescription() {
		return description;
	}
	
	public boolean isKing() {
		return isKing;
	}
	
	public void setDescription(String d) {
		description = d;
	}
	
	public void setKing(boolean b) {
		isKing = b;
	}
}
