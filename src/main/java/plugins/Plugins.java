package plugins;

import java.util.HashMap;

public class Plugins {
    public static final HashMap<String, Object> instances = new HashMap<>();
}
