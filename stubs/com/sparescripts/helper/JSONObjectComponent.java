/*
 * Stand-in for the helper library's JSONObjectComponent: a json-simple JSONObject with a name.
 * JSONParserF hands back an object that stands under that name as the component.
 */
package com.sparescripts.helper;

import org.json.simple.JSONObject;

public class JSONObjectComponent extends JSONObject {
    private String componentName = "";

    public void setComponentName(String componentName)
    {
        this.componentName = componentName;
    }

    public String getComponentName()
    {
        return componentName;
    }
}
