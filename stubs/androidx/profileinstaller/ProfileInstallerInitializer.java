package androidx.profileinstaller;

// Stand-in for androidx's profile installer start-up initializer.
public class ProfileInstallerInitializer {
}
