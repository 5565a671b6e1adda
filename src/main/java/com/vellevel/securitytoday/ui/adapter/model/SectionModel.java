/*
 * A TypedModel with layout 0 and a null data map that carries its own children list and parent.
 * Its equals first requires super.equals, which is identity, so two distinct instances are never
 * equal.
 */
package com.vellevel.securitytoday.ui.adapter.model;

import java.util.List;

public class SectionModel extends TypedModel {

    private List<TypedModel> children;
    private SectionModel parent;

    /**
     * Overrides with this class's own parent field, which TypedModel.hashCode reaches through
     * getParent.
     */
    @Override
    public SectionModel getParent() {
        return parent;
    }

    protected SectionModel() {
        super(0, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SectionModel that = (SectionModel) o;

        return !(children != null ? !children.equals(that.children) : that.children != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (children != null ? children.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SectionModel{" +
                "children=" + children +
                '}';
    }
}
