package fr.c3t.sound;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Extends Remote, so every method declares RemoteException and can be called through RMI. Anything
 * passed or returned must be Serializable, which is why the nested types implement it.
 */
public interface TextToSpeechProvider extends Remote {
    /**
     * Classe représentant une locution.
     */
    public static class Vocalization implements Serializable {
        /**
         * The fields are public and mutable, but equals and hashCode read them. Changing text or
         * voice while the object is in a hash set, or is a map key, makes it unreachable there.
         */
        public String text;
        public Voice voice;

        public Vocalization(String text, Voice voice) {
            this.text = text;
            this.voice = voice;
        }

        @Override
        public boolean equals(Object obj) {
            // Text matches ignoring case. Voices match when both are null or when equals says so.
            return obj instanceof Vocalization &&
                    text.equalsIgnoreCase(((Vocalization) obj).text) &&
                            ((voice == null && ((Vocalization) obj).voice == null) ||
                                    (voice != null && voice.equals(((Vocalization) obj).voice)));
        }

        @Override
        public int hashCode() {
            int hash = 3;
            // The text is lowercased before hashing so that two texts equal ignoring case get the
            // same hash, as equals requires.
            hash = 47 * hash + (this.text != null ? this.text.toLowerCase().hashCode() : 0);
            hash = 47 * hash + (this.voice != null ? this.voice.hashCode() : 0);
            return hash;
        }

        @Override
        public String toString() {
            return "'" + text + "' by " + voice;
        }
    }

    public Voice getDefaultVoice() throws RemoteException;

    public List<Voice> getAvailableVoices() throws RemoteException;

    public void prepareText(Vocalization vocalization) throws RemoteException;

    /**
     * Prononce un texte dans la voix par défaut et récupère le flux audio.
     * @param text texte à prononcer.
     * @return Flux audio de la locution
     */
    public InputStream vocalize(String text) throws RemoteException, Exception;

    /**
     * Prononce un texte dans la voix donnée et récupère le flux audio.
     * @param text texte à prononcer.
     * @param voice voix à utiliser.
     * @return Flux audio de la locution.
     */
    public InputStream vocalize(String text, Voice voice) throws RemoteException, Exception;

    /**
     * Prononce un texte dans la voix par défaut et écrit le flux audio dans un fichier temporaire.
     * @param text texte à prononcer.
     * @return Fichier contenant le flux audio de la locution.
     */
    public File vocalizeInFile(String text) throws RemoteException, Exception;
    
    /**
     * @see #vocalizeInFile(String)
     * @param vocalization objet représentant la locution à réaliser
     */
    public File vocalizeInFile(Vocalization vocalization) throws RemoteException, Exception;

    /**
     * Prononce un texte et écrit le flux audio dans le fichier donné.
     * @param text texte à prononcer.
     * @param file fichier dans lequel écrire le flux audio de la locution.
     */
    public void vocalizeInFile(String text, File file) throws RemoteException, Exception;

    /**
     * @see #vocalizeInFile(String)
     * @param vocalization objet représentant la locution à réaliser
     * @param file fichier dans lequel écrire le flux audio de la locution.
     */
    public void vocalizeInFile(Vocalization vocalization, File file) throws RemoteException, Exception;

    /**
     * Permet de récupérer une voix existante à partir de son identifiant.
     * Renvoie une voix par défaut si l'identifiant donné est incorrect et null si aucune voix n'est disponible.
     * @param id identifiant de la voix à utiliser
     * @return la voix correspondant à l'identifiant donné
     */
    public Voice getVoice(int id) throws RemoteException;

    /**
     * Renvoie les tags supportés par ce moteur de synthèse vocale.
     * @return les tags supportés
     */
    public Collection<TTSTag> getSupportedTags() throws RemoteException;

    /**
     * Représente une voix pour la synthèse vocale.
     */
    public interface Voice extends Serializable {

        /**
         * Indique si il s'agit d'une voix féminine.
         * @return True pour une voix féminine
         */
        public boolean isFemale();

        /**
         * Locale correspondant à la voix.
         * @return la locale de la voix.
         */
        public Locale getLocale();

        /**
         * Renvoie une description de la voix.
         * @return description détaillée de la voix.
         */
        public String getDescription();

        /**
         * Identifiant de la voix
         * @return identifiant de la voix
         */
        public int getId();
    }

    /**
     * Serializable so that the tags returned by getSupportedTags can cross the remote call.
     */
    public interface TTSTag extends Serializable {
        /**
         * Renvoie le nom du tag, il doit être entre [].
         * @return nom du tag
         */
        public String getName();
        
        /**
         * Renvoie la description du tag.
         * @return description du tag
         */
        public String getDescription();
        
        /**
         * Renvoie la liste des paramètres acceptés par ce tag.
         * @return liste des noms des paramètres
         */
        public Map<String, String> getRequiredParameters();
        
        /**
         * Renvoie la forme textuelle utilisée par le tag dans les textes vocalisés
         * @param params paramètres du tag
         * @throws Exception si paramètre manquant 
         */
        public String getValue(Map<String, String> params) throws Exception;
    }
}
