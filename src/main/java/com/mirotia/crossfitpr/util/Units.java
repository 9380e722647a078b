/*
 * Two measurement systems, imperial and metric, each carrying a display label and a sub-label that
 * lists example units for that system.
 */
package com.mirotia.crossfitpr.util;

public enum Units {
    IMPERIAL     ("Imperial (US)", "miles, feet, pounds, etc."),
    METRIC       ("Metric", "kilometers, meters, kilograms, etc.");
    
    private String mLabel;
    private String mSubLabel;
    
    private Units(String label, String subLabel) {
        mLabel = label;
        mSubLabel = subLabel;
    }
    
    public String getLabel() {
        return mLabel;
    }
    
    public String getSubLabel() {
        return mSubLabel;
    }
}
