/*
 * Holds a person's nom, prenom, pseudo login, password, three integer ids and the pointe flag as a
 * plain mutable record, and can pull two ids out of a login string shaped like M<digits>P<digits>.
 * Getters and setters read and write the fields directly, with no checks.
 */
package app.isc.sn.spv.Models;

public class Employe {

    String nom ;
    String pseudoLogin ;
    String password ;
    String prenom ;
    int id_salarie ;
    int id_employeur ;
    int id_responsable;
    boolean pointe ;


    public Employe(String nom, String prenom, String password, String pseudoLogin, int id_salarie, int id_employeur, int id_responsable, boolean pointe)
    {
        this.nom = nom;
        this.prenom = prenom;
        this.password = password;
        this.pseudoLogin = pseudoLogin;
        this.id_salarie = id_salarie;
        this.id_employeur = id_employeur;
        this.id_responsable = id_responsable;
        this.pointe = pointe;
    }

    /**
     * Leaves prenom null, the three ids at 0 and pointe false, so a caller using this form must
     * fill those through the setters if it needs them.
     */
    public Employe(String nom, String pseudoLogin, String password)
    {
        this.nom = nom;
        this.pseudoLogin = pseudoLogin;
        this.password = password;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getPrenom() {
        return prenom;
    }

    public void setPrenom(String prenom) {
        this.prenom = prenom;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPseudoLogin() {
        return pseudoLogin;
    }

    public void setPseudoLogin(String pseudoLogin) {
        this.pseudoLogin = pseudoLogin;
    }

    public int getId_salarie() {
        return id_salarie;
    }

    public void setId_salarie(int id_salarie) {
        this.id_salarie = id_salarie;
    }

    public int getId_employeur() {
        return id_employeur;
    }

    public void setId_employeur(int id_employeur) {
        this.id_employeur = id_employeur;
    }

    public int getId_responsable() {
        return id_responsable;
    }

    public void setId_responsable(int id_responsable) {
        this.id_responsable = id_responsable;
    }

    public boolean isPointe() {
        return pointe;
    }

    public void setPointe(boolean pointe) {
        this.pointe = pointe;
    }

    /**
     * Uses the argument, not the pseudoLogin field: the greedy pattern deletes everything from the
     * first M up to the last P, so "M12P345" leaves "345" and returns 345; any leftover non-digit
     * throws NumberFormatException.
     */
    public int getIDSalarieFromPseudoLogin(String pseudoLogin) {
        return Integer.parseInt(pseudoLogin.replaceFirst("M(.*)P", ""));
    }

    /**
     * Removes every M, then everything from the first P onward, so "M12P345" becomes "12P345",
     * then "12", and returns 12; a null argument throws NullPointerException.
     */
    public int getIDEmployeurFromPseudoLogin(String pseudoLogin) {
        return Integer.parseInt(pseudoLogin.replace("M", "").replaceFirst("P(.*)", ""));
    }
}
