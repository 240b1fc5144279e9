/*
 * Holds one feature flag's name, read back through getName.
 */
package io.rollout.flags.models;

public class FeatureFlagModel {
    private String name;
    public FeatureFlagModel(String name, boolean defaultValue){
        this.name = name;
    }
    public String getName(){
        return this.name;
    }
}
