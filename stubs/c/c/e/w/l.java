// Stand-in for Cloud Functions' HttpsCallOptions (c.c.e.w.l).
package c.c.e.w;

public class l {
}
