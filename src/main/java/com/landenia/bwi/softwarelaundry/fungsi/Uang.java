/*
 * Formats money amounts. setToRibuan groups digits into thousands with dots by recursion,
 * convertToRupiah wraps the result in "Rp " and ",-", and convertToAngka strips those marks off
 * again. terbilang spells a whole number in Indonesian words from the huruf table.
 */
package com.landenia.bwi.softwarelaundry.fungsi;

public class Uang {
    //KONVERSI KE RUPIAH

    private String [] huruf = {"","Satu","Dua","Tiga","Empat","Lima","Enam","Tujuh","Delapan","Sembilan","Sepuluh","Sebelas"};

    public String convertToRupiah(long nilai){
        //proses mengubah angka ke ribuan
        return "Rp "+setToRibuan(nilai+"")+",-";
    }

    public String convertToRibuan(long nilai){
        return setToRibuan(nilai+"");
    }

    /**
     * The method recurses on the thousands above and then appends the last three digits,
     * zero-padded. For example, 1005000 ends in 0, which is below 10, so the result is
     * setToRibuan(1005) + ".00" + 0, and this gives "1.005.000". Any negative value passes the
     * <1000 test, so -5000 comes back as plain "-5000".
     */
    private String setToRibuan(String text){
        Long angka = Long.parseLong(text);
        if(angka<1000){
            return angka.toString();
        }
        // The remainder is padded to three digits, so 1005 becomes "1.005" and not "1.5".
        if((angka%1000)<10){
            return setToRibuan((angka/1000)+"")+".00"+angka%1000;
        }else if((angka%1000)<100){
            return setToRibuan((angka/1000)+"")+".0"+angka%1000;
        }else{
            return setToRibuan((angka/1000)+"")+"."+(angka%1000);
        }
    }

    public String convertToAngka(String text){
        // This undoes convertToRupiah as text only: "Rp 1.005.000,-" becomes "1005000", and the
        // caller still has to parse it.
        return text.replace("Rp ","").replace(".","").replace(",-","");
    }

    //konversi ke terbilang

    public String terbilang(int angka){
        // huruf covers 0 to 11, and 0 maps to an empty string. A negative input takes this branch
        // and indexes outside the array, which throws ArrayIndexOutOfBoundsException.
        if(angka<12){
            return huruf[angka];
        } else if((angka>=12)&&(angka<=19)){
            // 15 gives huruf[5] + " Belas", which is "Lima Belas".
            return huruf[angka%10]+" Belas";
        } else if((angka>=20)&&(angka<=99)){
            // 25 gives "Dua Puluh Lima". For 20, huruf[0] is empty, so the result ends with a
            // trailing space.
            return terbilang(angka/10)+" Puluh "+huruf[angka%10];
        } else if((angka>=100)&&(angka<=199)){
            // 100 to 199 and 1000 to 1999 use the single words Seratus and Seribu instead of "Satu
            // Ratus" and "Satu Ribu".
            return "Seratus "+terbilang(angka%100);
        } else if((angka>=200)&&(angka<=999)){
            return terbilang(angka/100)+" Ratus "+terbilang(angka%100);
        } else if((angka>=1000)&&(angka<=1999)){
            return "Seribu "+terbilang(angka%1000);
        } else if((angka>=2000)&&(angka<=999999)){
            return terbilang(angka/1000)+" Ribu "+terbilang(angka%1000);
        } else if((angka>=1000000)&&(angka<=999999999)){
            return terbilang(angka/1000000)+" Juta "+terbilang(angka%1000000);
        } else {
            // Reached for 1,000,000,000 and above; 2,000,000,000 gives "Dua Milyar " followed by
            // terbilang(0), which is empty.
            return terbilang(angka/1000000000)+" Milyar "+terbilang(angka%1000000000);
        }
    }
}
