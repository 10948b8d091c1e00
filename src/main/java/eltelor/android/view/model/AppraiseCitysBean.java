/*
 * Models the maintenance/getCitys response: a result object whose list "all" holds the cities,
 * each with an int code and a name, all through plain getters and setters.
 */
package eltelor.android.view.model;

import java.util.List;

/**
 * maintenance/getCitys 的返回：result.all[]{code, name}
 */
public class AppraiseCitysBean {
    /**
     * Null until setResult is called; getResult().getAll() needs both levels checked for null.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        private List<AllBean> all;

        public List<AllBean> getAll() {
            return all;
        }

        public void setAll(List<AllBean> all) {
            this.all = all;
        }

        /**
         * One city. code defaults to 0 and name to null until set.
         */
        public static class AllBean {
            private int code;
            private String name;

            public int getCode() {
                return code;
            }

            public void setCode(int code) {
                this.code = code;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
