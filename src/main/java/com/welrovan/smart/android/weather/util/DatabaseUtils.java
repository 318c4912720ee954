/*
 * City and Coord are plain holders without checks; Coord is also the type OneCallResults uses for
 * the place of a weather answer.
 */
package com.welrovan.smart.android.weather.util;

/**
 * Rows of the city database, and the coordinates shared with the weather answers.
 */
public class DatabaseUtils {

    public static class City {
        private int id;
        private String name;
        private String country;
        private Coord coord;

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public Coord getCoord() {
            return coord;
        }

        public void setCoord(Coord coord) {
            this.coord = coord;
        }
    }

    public static class Coord {
        /**
         * Boxed, so an unset or missing coordinate reads as null, and unboxing a getter's result
         * then throws NullPointerException.
         */
        private Double lat;
        private Double lon;

        /**
         * Leaves both coordinates null.
         */
        public Coord() {
        }

        public Coord(Double lat, Double lon) {
            this.lat = lat;
            this.lon = lon;
        }

        public Double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public Double getLon() {
            return lon;
        }

        public void setLon(double lon) {
            this.lon = lon;
        }
    }
}
