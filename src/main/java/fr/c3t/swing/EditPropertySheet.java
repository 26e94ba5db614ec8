package fr.c3t.swing;

/**
 * Définit une feuille de propriété éditable.
 * <p>Contrairement à une simple feuille de propriétés, cette interface définit un certain nombre de méthodes
 * permettant une meilleur gestion des objets modifiables (notamment en cas d'annulation).</p>
 */
public interface EditPropertySheet extends PropertySheet {

    /**
     * Prépare la création d'une nouvelle propriété. Cette méthode est appelée lorsque l'utilisateur
     * clique sur le bouton <i>Nouveau</i>.
     */
    void create();

    /**
     * Prépare l'édition de la propriété choisie dans la liste de propriétés.
     * Cette méthode est appelée lorsque l'utlisateur clique sur le bouton
     * "Modifier".
     */
    void edit();

    /**
     * Vérifie si une propriété donnée en particulier peut être supprimée.
     * <p>Cette méthode est appelée lorsque l'utilisateur clique sur le
     * bouton "Détruire".</p>
     *
     * @throws PropertySheetException si la propriété ne peut être supprimée, alors une excetpion PropertySheetException est levée.
     */
    void canDelete() throws PropertySheetException;

    /**
     * Supprime la propriété courante. Appelé par l'éditeur
     * de propriété lorsque l'utilisateur clique sur "Détruire".
     */
    void delete();

}
