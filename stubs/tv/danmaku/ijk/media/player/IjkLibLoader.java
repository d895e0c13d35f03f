// Replacement of ijkplayer's IjkLibLoader (tv.danmaku.ijk.media.player): loads the native libraries (none here).
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName);
}
