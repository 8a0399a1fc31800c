/*
 * Mutable holder of a game character's id, name and level, all strings; only the name can be read
 * back.
 */
package com.garbelix.sdk.bean;

public class GPCCharacter {
    private String charId;
    private String charName;
    private String level;

    public void setCharId(String charId) {
        this.charId = charId;
    }

    public String getCharName() {
        return charName;
    }

    public void setCharName(String charName) {
        this.charName = charName;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
