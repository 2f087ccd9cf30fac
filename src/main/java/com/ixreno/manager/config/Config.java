package com.ixreno.manager.config;

public class Config {

    private boolean enabled = false;
    private int level = 1;
    private String name = "";

    private Config() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public static class Builder {
        private boolean enabled = false;
        private int level = 1;
        private String name = "";

        public Config build() {
            Config config = new Config();
            config.enabled = enabled;
            config.level = level;
            config.name = name;
            return config;
        }
    }

}
