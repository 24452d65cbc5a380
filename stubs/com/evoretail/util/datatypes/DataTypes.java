// Stands in for the maker's utility library, which no registry serves; written from this program's calls.
package com.evoretail.util.datatypes;

public class DataTypes {

    public static class IlcuData {
        public String serial_no = "", mac_addr = "", orientation = "", type = "";
        public int lane_no, facing_lane;
    }

    public static class ServerData {
        public String serial_no = "", mac_addr = "", mac_addr2 = "";
    }
}
