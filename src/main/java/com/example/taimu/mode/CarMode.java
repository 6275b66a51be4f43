/*
 * Server reply holding a list of cars, parsed with Gson on top of the BaseMode envelope. Each car
 * is a flat record of strings that also travels between screens as a Parcelable. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.example.taimu.mode;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CarMode extends BaseMode {

    /**
     * This is null when the reply has no data field.
     */
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity implements Parcelable {
        /**
         * All values are kept as the strings received; none is converted to a number here.
         */
        private String name, sn, status, alertstatus, power, alertlocation, speed, mileage,
                totlemileage, starttime, endtime, autoalert, shockalert, cuttinglinealert, alertphone;

        /**
         * No-argument constructor that Gson can use to create instances before filling their
         * fields.
         */
        public DataEntity() {
        }

        /**
         * The read order must match writeToParcel field for field. A new field has to go in the
         * same place in both, or every later field shifts by one.
         */
        protected DataEntity(Parcel in) {
            name = in.readString();
            sn = in.readString();
            status = in.readString();
            alertstatus = in.readString();
            power = in.readString();
            alertlocation = in.readString();
            speed = in.readString();
            mileage = in.readString();
            totlemileage = in.readString();
            starttime = in.readString();
            endtime = in.readString();
            autoalert = in.readString();
            shockalert = in.readString();
            cuttinglinealert = in.readString();
            alertphone = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(sn);
            dest.writeString(status);
            dest.writeString(alertstatus);
            dest.writeString(power);
            dest.writeString(alertlocation);
            dest.writeString(speed);
            dest.writeString(mileage);
            dest.writeString(totlemileage);
            dest.writeString(starttime);
            dest.writeString(endtime);
            dest.writeString(autoalert);
            dest.writeString(shockalert);
            dest.writeString(cuttinglinealert);
            dest.writeString(alertphone);
        }

        @Override
        public int describeContents() {
            // 0 because the parcel holds no file descriptors.
            return 0;
        }

        /**
         * Lets the platform rebuild a car from an intent extra, which MainActivity's
         * putExtra("car", ...) relies on.
         */
        public static final Creator<DataEntity> CREATOR = new Creator<DataEntity>() {
            @Override
            public DataEntity createFromParcel(Parcel in) {
                return new DataEntity(in);
            }

            @Override
            public DataEntity[] newArray(int size) {
                return new DataEntity[size];
            }
        };

        /**
         * True only for the exact status text 正常; null or any other text gives false.
         */
        public boolean isNormal() {
            return "正常".equals(status);
        }

        public String getName() {
            return name;
        }

        public String getSn() {
            return sn;
        }

        public String getStatus() {
            return status;
        }

        public String getAlertstatus() {
            return alertstatus;
        }

        public String getPower() {
            return power;
        }

        public void setPower(String power) {
            this.power = power;
        }

        public String getAlertlocation() {
            return alertlocation;
        }

        public String getSpeed() {
            return speed;
        }

        public String getMileage() {
            return mileage;
        }

        public String getTotlemileage() {
            return totlemileage;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public String getAutoalert() {
            return autoalert;
        }

        public String getShockalert() {
            return shockalert;
        }

        public String getCuttinglinealert() {
            return cuttinglinealert;
        }

        public String getAlertphone() {
            return alertphone;
        }

        public void setAlertphone(String alertphone) {
            this.alertphone = alertphone;
        }
    }
}
