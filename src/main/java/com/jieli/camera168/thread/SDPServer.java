// SKELETON by cam-core (compile only); cam-files owns this file.
package com.jieli.camera168.thread;

public class SDPServer extends Thread {
    public SDPServer(int port, int rtsType) { }
    public void setFrameRate(int rate) { }
    public void setSampleRate(int rate) { }
    public void setRtpVideoPort(int port) { }
    public void setRtpAudioPort(int port) { }
    public void stopRunning() { }
}
