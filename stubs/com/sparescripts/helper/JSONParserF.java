/*
 * Stand-in for the helper library's JSONParserF, written from its callers in this project. It
 * parses with json-simple, then hands back every object that stands under a key equal to a
 * component's name as that component, filled with the object's fields. Components are registered
 * through java.util.ServiceLoader as com.sparescripts.helper.JSONObjectComponent.
 */
package com.sparescripts.helper;

import java.util.Map;
import java.util.ServiceLoader;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class JSONParserF {

    public Object parse(String text) throws ParseException
    {
        return toComponents(new JSONParser().parse(text), null);
    }

    @SuppressWarnings("unchecked")
    private Object toComponents(Object value, Object key)
    {
        if(value instanceof JSONArray)
        {
            ((JSONArray) value).replaceAll(item -> toComponents(item, null));
        }

        if(!(value instanceof JSONObject))
        {
            return value;
        }

        JSONObject object = (JSONObject) value;

        for(Object entry : object.entrySet())
        {
            Map.Entry<Object, Object> field = (Map.Entry<Object, Object>) entry;
            field.setValue(toComponents(field.getValue(), field.getKey()));
        }

        for(JSONObjectComponent component : ServiceLoader.load(JSONObjectComponent.class))
        {
            if(component.getComponentName().equals(key))
            {
                component.putAll(object);
                return component;
            }
        }

        return object;
    }
}
