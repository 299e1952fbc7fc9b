/*
 * Holds a response made of a message, a code and one details object of the nested ITEM_WARNED
 * type. That object groups a list of warned entries, each with an item name, state and check time,
 * plus a signature image string and a list of imgs entries that each hold one PTAH string. Every
 * field starts null and is filled only through setters. The getters return the stored lists
 * themselves, not copies.
 */
package com.almefen.net.responseBean;

import java.util.List;

public class ResponseTestcarFace {
    private String message;
    private String code;
    private ITEM_WARNED details;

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

    public ITEM_WARNED getDetails() {
        return details;
    }

    public void setDetails(ITEM_WARNED details) {
        this.details = details;
    }
    /**
     * 验车-签字界面
     * */
    public  static class ITEM_WARNED{
        /**
         * The field has the same name as its enclosing class; the outer field of this type is
         * named details, so callers reach the list through getDetails().getITEM_WARNED().
         */
        private List<warned> ITEM_WARNED;
        public List<warned> getITEM_WARNED() {
            return ITEM_WARNED;
        }
        public void setITEM_WARNED(List<warned> ITEM_WARNED) {
            this.ITEM_WARNED = ITEM_WARNED;
        }

        private String SIGN_IMAGE;

        public String getSIGN_IMAGE() {
            return SIGN_IMAGE;
        }

        public void setSIGN_IMAGE(String SIGN_IMAGE) {
            this.SIGN_IMAGE = SIGN_IMAGE;
        }

        private List<imgs> CHECK_IMAGES;

        public List<imgs> getCHECK_IMAGES() {
            return CHECK_IMAGES;
        }

        public void setCHECK_IMAGES(List<imgs> CHECK_IMAGES) {
            this.CHECK_IMAGES = CHECK_IMAGES;
        }


    }
    public  static class warned{
        private String ITEM_STATE;
        public String getITEM_STATE() {
            return ITEM_STATE;
        }

        public void setITEM_STATE(String ITEM_STATE) {
            this.ITEM_STATE = ITEM_STATE;
        }
        private String ITEM_NAME;

        public String getITEM_NAME() {
            return ITEM_NAME;
        }

        public void setITEM_NAME(String ITEM_NAME) {
            this.ITEM_NAME = ITEM_NAME;
        }

        private String CHECK_TIME;

        public String getCHECK_TIME() {
            return CHECK_TIME;
        }

        public void setCHECK_TIME(String CHECK_TIME) {
            this.CHECK_TIME = CHECK_TIME;
        }

    }
    public  static class imgs{
        /**
         * The accessors are getPTAH and setPTAH, matching this field's name; PTAH stays null if
         * setPTAH is never called.
         */
        private String PTAH;

        public String getPTAH() {
            return PTAH;
        }

        public void setPTAH(String PTAH) {
            this.PTAH = PTAH;
        }


    }
}
