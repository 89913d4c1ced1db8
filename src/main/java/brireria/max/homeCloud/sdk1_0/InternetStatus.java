/*
 * Internet availability flags: available is 0, unavailable is 1.
 */
package brireria.max.homeCloud.sdk1_0;

class InternetStatus {
   static int InternetAvailable=0;
   static int InternetUnvailable=InternetAvailable+1;
}
