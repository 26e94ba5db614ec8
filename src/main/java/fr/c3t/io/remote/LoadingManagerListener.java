package fr.c3t.io.remote;

/**
 * Called synchronously from load(); loadedSize is cumulative across all files, and
 * confirmOverwrite returning false skips that file.
 */
public interface LoadingManagerListener {
    
    /**
     * This method is called by the leadingManager for each progress loading of a file.
     * @param loadedSize : Total size already loaded. 
     * @param currentFilePath : the file that is currently loaded.
     */
    public void loadingProgress(long loadedSize, String currentFilePath);
    
    /**
     * This method is called by the loadingManager in case of confirmation is needed for overwritting a file
     * In case of download it can only be the local file. In case of upload it can only be the remote file.
     * @param filePath : the concerned file path.
     */
    public boolean confirmOverwrite(String filePath);
}
