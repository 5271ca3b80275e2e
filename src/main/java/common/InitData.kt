package common

/**
 * Data of a successful SDK init.
 */
public class InitData
