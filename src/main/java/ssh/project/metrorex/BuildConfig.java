package ssh.project.metrorex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
