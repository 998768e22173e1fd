package com.zentaria.dallas_core.database.msgdatabase.bean;

/**
 * @ClassName: PrimaryKey
 */
public class PrimaryKey extends Property {
	/**
	 * Copied from the annotation's isAutoGenerate, which defaults to false.
	 */
	private boolean isAutoGenerate;

	public boolean isAutoGenerate() {
		return isAutoGenerate;
	}

	public void setAutoGenerate(boolean isAutoGenerate) {
		this.isAutoGenerate = isAutoGenerate;
	}	
	
}
