package com.wm.estd.rosettaNet;

/**
 * This class contains method for operations for Header Objects and is getters
 * and setters for the header objects
 * 
 *  
 */
public class MessageValidation {
    
	/**
	 * Plain holder with no checks of its own; values are stored exactly as given.
	 */
	private String HeaderType;
	private String HeaderName;
	/**
	 * RequiredValue and FoundValue are never compared with each other here.
	 */
	private String RequiredValue;
	private String FoundValue;
	/**
	 * Both sizes stay 0 until set. Nothing keeps MinHeaderSize at or below MaxHeaderSize.
	 */
	private int MinHeaderSize;
	private int MaxHeaderSize;
	
    /**
     * Sets the HeaderType.
     * @param HeaderType The type of the header to check
     */
    public void setHeaderType(String HeaderType)
    {
    	this.HeaderType = HeaderType;
    }
    
    /**
     * Returns the HeaderType.
     * @return The type of the header to check
     */
    public String getHeaderType()
    {
    	return HeaderType;
    }
    
    /**
     * Sets the HeaderName.
     * @param HeaderName The name of the header to check
     */
    public void setHeaderName(String HeaderName)
    {
    	this.HeaderName = HeaderName;
    }
    
    /**
     * Returns the HeaderName.
     * @return The name of the header to check
     */
    public String getHeaderName()
    {
    	return HeaderName;
    }
    
    /**
     * Sets the RequiredValue.
     * @param RequiredValue The Required Value of the header to check
     */
    public void setRequiredValue(String RequiredValue)
    {
    	this.RequiredValue = RequiredValue;
    }
    
    /**
     * Returns the RequiredValue.
     * @return The name of the Value header needs to be
     */
    public String getRequiredValue()
    {
    	return RequiredValue;
    }
    
    /**
     * Sets the FoundValue.
     * @param FoundValue The found Value of the header to check
     */
    public void setFoundValue(String FoundValue)
    {
    	this.FoundValue = FoundValue;
    }
    
    /**
     * Returns the FoundValue.
     * @return The found value of the header
     */
    public String getFoundValue()
    {
    	return FoundValue;
    }
    
    /**
     * Sets the MinHeaderSize.
     * @param MinHeaderSize The Minimum Header Size of the header to check
     */
    public void setMinHeaderSize(int MinHeaderSize)
    {
    	this.MinHeaderSize = MinHeaderSize;
    }
    
    /**
     * Returns the MinHeaderSize.
     * @return The Minimum Header Size
     */
    public int getMinHeaderSize()
    {
    	return MinHeaderSize;
    }
    
    /**
     * Sets the MaxHeaderSize.
     * @param MaxHeaderSize The Max Header Size of the header to check
     */
    public void setMaxHeaderSize(int MaxHeaderSize)
    {
    	this.MaxHeaderSize = MaxHeaderSize;
    }
    
    /**
     * Returns the MaxHeaderSize.
     * @return The Maximum Header Size
     */
    public int getMaxHeaderSize()
    {
    	return MaxHeaderSize;
    }
}
