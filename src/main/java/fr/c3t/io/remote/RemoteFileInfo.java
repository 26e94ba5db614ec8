package fr.c3t.io.remote;

import java.io.Serializable;

/**
 * <code>RemoteFileInfo</code> provide information about a remote file.
 */
public class RemoteFileInfo implements Serializable {
    
    /**
     * Fixed because instances cross RMI and must deserialize on both sides.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * File length.
     */
    protected long length;
    
    /**
     * Files count.
     */
    protected int filesCount;
    
    /**
     * Directories count.
     */
    protected int directoriesCount;
    
    /**
     * Milliseconds, from SoundUtil.getDurationInMillis; zero unless set.
     */
    protected long soundDuration;
    
    /**
     * Sound duration starts at zero.
     */
    public RemoteFileInfo(long length,
                          int filesCount,
                          int directoriesCount) {
        this.length = length;
        this.filesCount = filesCount;
        this.directoriesCount = directoriesCount;
    }

    /**
     * Get file length.
     * @return file length in Bytes
     */
    public long length() {
        return length;
    }
    
    /**
     * Get total files count.
     * @return total files count
     */
    public int filesCount() {
        return filesCount;
    }
    
    /**
     * Get total directoires count.
     * @return total directoires count
     */
    public int directoriesCount() {
        return directoriesCount;
    }
    
    public void setSoundDuration(long soundDuration) {
        this.soundDuration = soundDuration;
    }
    
    public long getSoundDuration() {
        return soundDuration;
    }
    
    /**
     * Add given file information into current information.
     * @param info information to add
     */
    public void add(RemoteFileInfo info) {
        // Every counter, sound duration included, is summed, so adding a child's totals
        // accumulates a whole subtree.
        length += info.length;
        filesCount += info.filesCount;
        directoriesCount += info.directoriesCount;
        soundDuration += info.soundDuration;
    }
    
}
