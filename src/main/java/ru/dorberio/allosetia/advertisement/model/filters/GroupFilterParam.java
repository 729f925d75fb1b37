package ru.dorberio.allosetia.advertisement.model.filters;

/**
 * One value of a group filter; an empty name and id make the "no selection" entry.
 */
public class GroupFilterParam {
    private String param;
    private String id;
    private boolean active;

    public GroupFilterParam(String param, String id) {
        this.param = param;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getParam() {
        return param;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
