package com.mirotia.framework.util;

/**
 * 
 * @description Indicates the display format for a date.
 * 
 * @precondition None
 * 
 * @warning None
 */
public enum DateFormat 
{
    /**
     * Labels are zero-padded samples for display. formatDateNumbers does not pad, e.g. it writes
     * "2012/1/31".
     */
    YEAR_MONTH_DAY("2012/01/31"),
    MONTH_DAY_YEAR("01/31/2012"),
    DAY_MONTH_YEAR("31/01/2012");
    
    // Private Members
    private String mLabel;
    
    /**
     * Construct a DateFormat object
     * @param label The string that represents the DateFormat object
     */
    private DateFormat(final String label)
    {
        mLabel = label;
    }
    
    /**
     * Gets the string that represents the DateFormat object
     * @return The string that represents the DateFormat object
     */
    public String getLabel() 
    {
        return mLabel;
    }
}
