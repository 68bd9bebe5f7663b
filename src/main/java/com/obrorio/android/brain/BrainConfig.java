package com.obrorio.android.brain;

/**
 * What the Brain needs: the merged configuration as JSON text.
 */
public class BrainConfig {
    private final String mergedConfig;

    public BrainConfig(String mergedConfig) {
        this.mergedConfig = mergedConfig;
    }

    public BrainConfig cloneConfig() {
        return new BrainConfig(mergedConfig);
    }

    public String getMergedConfig() {
        return mergedConfig;
    }
}
