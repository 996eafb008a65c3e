/*
 * Holds one menu entry as an icon, label text and action code, all mutable through setters; the
 * boxed Integer fields may hold null.
 */
package com.lorvivan.exportit.activity;

public class ApplicationMenuItem {
    
    private String text = null;
    private Integer icon = null;
    private Integer action = null;
    
    /**
     * Arguments come in icon, text, action order, unlike the field order.
     */
    public ApplicationMenuItem(Integer icon, String text, Integer action) {
        this.icon = icon;
        this.text = text;
        this.action = action;
     }

    public String getText() { return text; }
    public Integer getIcon() { return icon; }
    public Integer getAction() { return action; }

    public void setText(String text) { this.text = text; }
    public void setIcon(Integer icon) { this.icon = icon; }
    public void setAction(Integer action) { this.action = action; }
    
}
