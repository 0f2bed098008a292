package androidx.camera.video.internal.compat.quirk;

// Stand-in for CameraX's quirk: on devices that have it, a surface-input codec is stopped instead of flushed.
public class StopCodecAfterSurfaceRemovalCrashMediaServerQuirk {
}
