/*
 * Holds one remark record as read from JSON: an id, a module, a date text with a matching format
 * text, a list of complaint types and a list of equipment items. Each equipment item points to a
 * type, which in turn names a module. The outer class has getters and setters for all six fields.
 * Modul and EquipmentType expose getters only.
 */
package dk.telrevel.affaldsportal2.renoweb.pojos;

import java.util.ArrayList;

public class CollectorRemark {
    private int id;
    /**
     * Null when the JSON lacks the key; the getter returns the list itself, so a caller's changes
     * to it alter this record.
     */
    private ArrayList<ComplainType> klagepunkterlist;
    private Modul modul;
    /**
     * The date is kept as raw text next to its format string, and nothing here parses it, so
     * callers have to combine the two themselves.
     */
    private String dato;
    private String datoformat;
    private ArrayList<Equipment> materiel;

    public int getId() {
        return id;
    }

    public Modul getModul() {
        return modul;
    }

    public String getDato() {
        return dato;
    }

    public ArrayList<ComplainType> getKlagepunkterlist() {
        return klagepunkterlist;
    }

    public ArrayList<Equipment> getMateriel() {
        return materiel;
    }

    public String getDatoformat() {
        return datoformat;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setModul(Modul modul) {
        this.modul = modul;
    }

    public void setDato(String dato) {
        this.dato = dato;
    }

    public void setKlagepunkterlist(ArrayList<ComplainType> klagepunkterlist) {
        this.klagepunkterlist = klagepunkterlist;
    }

    public void setMateriel(ArrayList<Equipment> materiel) {
        this.materiel = materiel;
    }

    public void setDatoformat(String datoformat) {
        this.datoformat = datoformat;
    }

    /**
     * Non-static inner classes: building one with new outside this class needs an enclosing
     * CollectorRemark instance, as in remark.new Modul().
     */
    public class Modul {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public class ComplainType {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public class Equipment {
        private int id;
        private String navn;
        private EquipmentType materieltype;


        public int getId() {
            return id;
        }

        public String getNavn() {
            return navn;
        }

        public EquipmentType getMaterieltype() {
            return materieltype;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setNavn(String navn) {
            this.navn = navn;
        }

        public void setMaterieltype(EquipmentType materieltype) {
            this.materieltype = materieltype;
        }
    }

    /**
     * Holds its own Modul reference, so module data can appear both at the top of a remark and
     * inside each equipment type.
     */
    public class EquipmentType {
        private int id;
        private String name;
        private Modul modul;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Modul getModul() {
            return modul;
        }

    }
}
