package pl.bramevex.smartzoo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
