/*
 * Maps each numeric threat category code to an enum constant and marks which categories count as
 * potentially unwanted; fromValue resolves a code back to its constant, falling back to
 * Unclassified.
 */
package com.obdator.engine;

/**
 * Threat categories supported by the engine.
 */
public enum DefinitionCategoryEnum {
    Trojan (1, false),
    Adware (2, false),
    SystemMonitor (3, false),
    PUA (4, true),
    Worm (5, false),
    Rootkit (6, false),
    Spyware (7, false),
    Unclassified (8, false),
    PUAAdSDK(9, true);

    // private variables
    private int m_category;
    private boolean m_isPUA;

    // constructor
    DefinitionCategoryEnum (int category, boolean isPUA) {
        m_category = category;
        m_isPUA = isPUA;
    }

    // methods
    protected int getCategory() { return m_category; }
    public boolean isPUA() {
        return m_isPUA;
    }
    
    /**
     * Linear scan over all constants; codes outside 1–9, e.g. 0 or 42, return Unclassified rather
     * than null.
     */
    public static DefinitionCategoryEnum fromValue(int category){
        DefinitionCategoryEnum[] values = DefinitionCategoryEnum.values();
        for(DefinitionCategoryEnum enVal : values){
            if(enVal.getCategory() == category){
                return enVal;
            }
        }
        
        return Unclassified;
    }

}
