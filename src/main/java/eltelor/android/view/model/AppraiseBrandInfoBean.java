/*
 * Models the car/getFirstLevelBrandType response as nested classes with getters and setters. The
 * top level holds a list of groups. Each group has a pinYin key and a list of brand entries, each
 * with a name, image URL and int id.
 */
package eltelor.android.view.model;

import java.util.List;

/**
 * car/getFirstLevelBrandType 的返回：result[]{pinYin, results[]{brandName, imgUrl, id}}
 */
public class AppraiseBrandInfoBean {
    /**
     * Stays null until setResult is called, so callers must check it before iterating.
     */
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * One letter group: pinYin names the group and results holds its brands.
     */
    public static class ResultBean {
        private String pinYin;
        /**
         * Null until setResults is called; an empty group and an unset group look different to
         * callers.
         */
        private List<ResultsBean> results;

        public String getPinYin() {
            return pinYin;
        }

        public void setPinYin(String pinYin) {
            this.pinYin = pinYin;
        }

        public List<ResultsBean> getResults() {
            return results;
        }

        public void setResults(List<ResultsBean> results) {
            this.results = results;
        }

        /**
         * A single brand inside a group. Its id is an int here, while FirstCarBrandItem keeps ids
         * as strings.
         */
        public static class ResultsBean {
            private String brandName;
            private String imgUrl;
            private int id;

            public String getBrandName() {
                return brandName;
            }

            public void setBrandName(String brandName) {
                this.brandName = brandName;
            }

            public String getImgUrl() {
                return imgUrl;
            }

            public void setImgUrl(String imgUrl) {
                this.imgUrl = imgUrl;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }
        }
    }
}
