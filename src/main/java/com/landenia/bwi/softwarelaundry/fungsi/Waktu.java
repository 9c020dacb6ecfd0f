/*
 * Returns parts of the current date and time as strings or ints. Each method reads the clock on
 * its own through Calendar.getInstance() in the default time zone and formats it with a
 * SimpleDateFormat pattern. Day and month names in Indonesian are chosen by if-chains, and two
 * methods give the first and last date of the current month. Because every call reads the clock
 * again, pairing getTanggal and getJam from separate calls near midnight can mix two moments;
 * getTanggalJam takes both from a single moment.
 */
package com.landenia.bwi.softwarelaundry.fungsi;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Waktu {
    public String getTanggalJam(){
        // The zero-padded, 24-hour pattern makes these strings sort in time order when compared as
        // text.
        SimpleDateFormat tanggalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        return tanggalFormat.format(cal.getTime());
    }

    public String getTanggal(){
        // A new formatter is made on every call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat tanggalFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        return tanggalFormat.format(cal.getTime());
    }

    public String getTahunOnly(){
        SimpleDateFormat tanggalFormat = new SimpleDateFormat("yyyy");
        Calendar cal = Calendar.getInstance();
        return tanggalFormat.format(cal.getTime());
    }

    public String getBulanOnly(){
        SimpleDateFormat tanggalFormat = new SimpleDateFormat("MM");
        Calendar cal = Calendar.getInstance();
        return tanggalFormat.format(cal.getTime());
    }

    public String getTanggalOnly(){
        SimpleDateFormat tanggalFormat = new SimpleDateFormat("dd");
        Calendar cal = Calendar.getInstance();
        return tanggalFormat.format(cal.getTime());
    }

    public int getTahunOnlyInt(){
        SimpleDateFormat tanggalFormat = new SimpleDateFormat("yyyy");
        Calendar cal = Calendar.getInstance();
        // Parsing drops the zero padding, so a month of "05" becomes 5.
        return Integer.parseInt(tanggalFormat.format(cal.getTime()));
    }

    public int getBulanOnlyInt(){
        SimpleDateFormat tanggalFormat = new SimpleDateFormat("MM");
        Calendar cal = Calendar.getInstance();
        return Integer.parseInt(tanggalFormat.format(cal.getTime()));
    }

    public int getTanggalOnlyInt(){
        SimpleDateFormat tanggalFormat = new SimpleDateFormat("dd");
        Calendar cal = Calendar.getInstance();
        return Integer.parseInt(tanggalFormat.format(cal.getTime()));
    }

    public String getNamaHari(){
        Calendar c = Calendar.getInstance();
        // DAY_OF_WEEK gives one of the seven constants, and each of them has a branch, so hari is
        // always set.
        int day = c.get(Calendar.DAY_OF_WEEK);

        String hari="";
        if(day==Calendar.SUNDAY){
            hari="Minggu";
        }else if(day==Calendar.MONDAY){
            hari="Senin";
        }else if(day==Calendar.TUESDAY){
            hari="Selasa";
        }else if(day==Calendar.WEDNESDAY){
            hari="Rabu";
        }else if(day==Calendar.THURSDAY){
            hari="Kamis";
        }else if(day==Calendar.FRIDAY){
            hari="Jum'at";
        }else if(day==Calendar.SATURDAY){
            hari="Sabtu";
        }
        return hari;
    }

    public String getNamaBulan(){
        // getBulanOnly always gives two digits, "01" to "12", so the single-digit alternatives
        // never match in this call.
        String bln=getBulanOnly();
        String bulan="";
        if(bln.equals("01")||bln.equals("1")){
            bulan="Januari";
        }else if(bln.equals("02")||bln.equals("2")){
            bulan="Pebruari";
        }else if(bln.equals("03")||bln.equals("3")){
            bulan="Maret";
        }else if(bln.equals("04")||bln.equals("4")){
            bulan="April";
        }else if(bln.equals("05")||bln.equals("5")){
            bulan="Mei";
        }else if(bln.equals("06")||bln.equals("6")){
            bulan="Juni";
        }else if(bln.equals("07")||bln.equals("7")){
            bulan="Juli";
        }else if(bln.equals("08")||bln.equals("8")){
            bulan="Agustus";
        }else if(bln.equals("09")||bln.equals("9")){
            bulan="September";
        }else if(bln.equals("10")){
            bulan="Oktober";
        }else if(bln.equals("11")){
            bulan="November";
        }else if(bln.equals("12")){
            bulan="Desember";
        }
        return bulan;
    }

    public String getJam(){
        SimpleDateFormat jamFormat = new SimpleDateFormat("HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        return jamFormat.format(cal.getTime());
    }

    public String getJamOnly(){
        SimpleDateFormat jamFormat = new SimpleDateFormat("HH");
        Calendar cal = Calendar.getInstance();
        return jamFormat.format(cal.getTime());
    }

    public String getMenitOnly(){
        SimpleDateFormat jamFormat = new SimpleDateFormat("mm");
        Calendar cal = Calendar.getInstance();
        return jamFormat.format(cal.getTime());
    }
    public String getDetikOnly(){
        SimpleDateFormat jamFormat = new SimpleDateFormat("ss");
        Calendar cal = Calendar.getInstance();
        return jamFormat.format(cal.getTime());
    }
    //mendapatkan tanggal awal bulan berjalan
    public String getFirstDateThismonth() {

        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The current month is copied onto a fresh calendar that also holds the current moment,
        // and then only the day is set to 1. The time of day stays, but the output formats the
        // date only.
        int month = cal.get(Calendar.MONTH);

        Calendar gc = new GregorianCalendar();
        gc.set(Calendar.MONTH, month);
        gc.set(Calendar.DAY_OF_MONTH, 1);

        Date monthStart = gc.getTime();

        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd");
        return format.format(monthStart);
    }

//mendapatkan tanggal akhir bulan berjalan
    public String getLastDateThismonth() {

        Calendar gc = new GregorianCalendar();
        // The steps are: move one month ahead, go to day 1, then step back one day, which lands on
        // the last day of the current month. On 31 January, adding a month clamps the date to the
        // end of February. Setting the day gives 1 February, and stepping back gives 31 January.
        // In December the year rolls over and then comes back to 31 December.
        gc.add(Calendar.MONTH, 1);
        gc.set(Calendar.DAY_OF_MONTH, 1);
        gc.add(Calendar.DAY_OF_MONTH, -1);

        Date monthEnd = gc.getTime();

        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd");
        return format.format(monthEnd);
    }

    //nama bulan
    public String getNamaBulan(int bulan){
        // Any value outside 1 to 12 leaves the name empty.
        String bulanx="";
        if(bulan==1){
            bulanx="Januari";
        }else if(bulan==2){
            bulanx="Pebruari";
        }else if(bulan==3){
            bulanx="Maret";
        }else if(bulan==4){
            bulanx="April";
        }else if(bulan==5){
            bulanx="Mei";
        }else if(bulan==6){
            bulanx="Juni";
        }else if(bulan==7){
            bulanx="Juli";
        }else if(bulan==8){
            bulanx="Agustus";
        }else if(bulan==9){
            bulanx="September";
        }else if(bulan==10){
            bulanx="Oktober";
        }else if(bulan==11){
            bulanx="November";
        }else if(bulan==12){
            bulanx="Desember";
        }

        return bulanx;
    }
}
