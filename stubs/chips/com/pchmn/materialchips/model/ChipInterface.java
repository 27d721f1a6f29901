// Small stand-in for the MaterialChipsInput library (com.github.pchmn:MaterialChipsInput 1.0.8, not served
// here), written from its callers in this app: only the members the app uses.
package com.pchmn.materialchips.model;

/**
 * What a chip offers: an id, a label and an info line.
 */
public interface ChipInterface {

    /**
     * Unlike the library's interface, this one declares no getAvatarUri or getAvatarDrawable.
     */
    Object getId();

    String getLabel();

    String getInfo();
}
