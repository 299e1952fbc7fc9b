/*
 * Holds an order pickup response as a message string, a code string and one details object.
 * details carries a task id, driver and person fields, a province name, a path, a state name and a
 * FLOW list of follow entries. Each follow entry pairs a state code with its name and a deal date.
 * All three classes have only implicit no-argument constructors, so every field is null until its
 * setter runs. The getters return the stored objects themselves, including the FLOW list, so a
 * caller that changes that list changes the response.
 */
package com.almefen.net.responseBean;

import java.util.List;

public class ResponseOrderPickup {
    private String message;
    private String code;
    private details details;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The nested type and the field are both named details; the accessor signatures use the
     * qualified name ResponseOrderPickup.details to name the type.
     */
    public ResponseOrderPickup.details getDetails() {
        return details;
    }

    public void setDetails(ResponseOrderPickup.details details) {
        this.details = details;
    }

    public  static class details{
        private String ID_CARD;
        public String getID_CARD() {
            return ID_CARD;
        }

        public void setID_CARD(String ID_CARD) {
            this.ID_CARD = ID_CARD;
        }

        private String EMPNAME;
        public String getEMPNAME() {
            return EMPNAME;
        }

        public void setEMPNAME(String EMPNAME) {
            this.EMPNAME = EMPNAME;
        }

        private String DRIVER_CARD;
        public String getDRIVER_CARD() {
            return DRIVER_CARD;
        }

        public void setDRIVER_CARD(String DRIVER_CARD) {
            this.DRIVER_CARD = DRIVER_CARD;
        }
        private String DRIVER_AGE;
        public String getDRIVER_AGE() {
            return DRIVER_AGE;
        }

        public void setDRIVER_AGE(String DRIVER_AGE) {
            this.DRIVER_AGE = DRIVER_AGE;
        }


        private String PATH;

        public String getPATH() {
            return PATH;
        }

        public void setPATH(String PATH) {
            this.PATH = PATH;
        }
        private String MP;

        public String getMP() {
            return MP;
        }

        public void setMP(String mP) {
            MP = mP;
        }
        private String TASK_ID;

        public String getTASK_ID() {
            return TASK_ID;
        }

        public void setTASK_ID(String TASK_ID) {
            this.TASK_ID = TASK_ID;
        }


        private String PROV_NAME;
        public String getPROV_NAME() {
            return PROV_NAME;
        }

        public void setPROV_NAME(String PROV_NAME) {
            this.PROV_NAME = PROV_NAME;
        }

        /**
         * This state name sits on details itself and is separate from the TASK_STATE_NAME held by
         * each follow entry in FLOW; setting one does not change the other.
         */
        private String TASK_STATE_NAME;
        public String getTASK_STATE_NAME() {
            return TASK_STATE_NAME;
        }

        public void setTASK_STATE_NAME(String TASK_STATE_NAME) {
            this.TASK_STATE_NAME = TASK_STATE_NAME;
        }

        /**
         * FLOW stays null, not empty, until setFLOW runs, so code that loops over it needs a null
         * check; the entries keep the order of the list given to the setter.
         */
        private List<follow> FLOW;

        public List<follow> getFLOW() {
            return FLOW;
        }

        public void setFLOW(List<follow> FLOW) {
            this.FLOW = FLOW;
        }

    }

    /**
     * follow is a static nested class, so an instance needs no enclosing ResponseOrderPickup and
     * can be built on its own and added to a details FLOW list.
     */
    public  static class follow{
        private String TASK_STATE;
        public String getTASK_STATE() {
            return TASK_STATE;
        }

        public void setTASK_STATE(String TASK_STATE) {
            this.TASK_STATE = TASK_STATE;
        }

        private String DEAL_DATE;
        public String getDEAL_DATE() {
            return DEAL_DATE;
        }

        public void setDEAL_DATE(String DEAL_DATE) {
            this.DEAL_DATE = DEAL_DATE;
        }

        private String TASK_STATE_NAME;
        public String getTASK_STATE_NAME() {
            return TASK_STATE_NAME;
        }

        public void setTASK_STATE_NAME(String TASK_STATE_NAME) {
            this.TASK_STATE_NAME = TASK_STATE_NAME;
        }

    }


}
