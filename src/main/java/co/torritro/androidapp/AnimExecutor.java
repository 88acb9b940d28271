package co.torritro.androidapp;

/**
 * The value type of RequirementAdapter's animExecutorMap, which nothing fills or reads.
 */
public class AnimExecutor {
}
