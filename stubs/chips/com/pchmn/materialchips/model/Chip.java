// Small stand-in for the MaterialChipsInput library (com.github.pchmn:MaterialChipsInput 1.0.8, not served
// here), written from its callers in this app: only the members the app uses.
package com.pchmn.materialchips.model;

/**
 * A chip made of an id, a label and an info line.
 */
public class Chip implements ChipInterface {

    private Object id;
    private String label;
    private String info;

    public Chip(Object id, String label, String info) {
        this.id = id;
        this.label = label;
        this.info = info;
    }

    @Override
    public Object getId() {
        return id;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getInfo() {
        return info;
    }
}
