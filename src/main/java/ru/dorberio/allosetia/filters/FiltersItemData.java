package ru.dorberio.allosetia.filters;

/**
 * One filter row: its name and whether it is switched on.
 */
public class FiltersItemData {

    private String name;
    private boolean selected;

    public FiltersItemData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
