/*
 * Holds a mutable reference to one audio stream.
 */
package audio;

public class AudioStreamHolder {
    public AudioStream stream;
}
