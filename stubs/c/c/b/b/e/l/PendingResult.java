// Stand-in for Play services' PendingResult (type unnamed in the code): the outcome of a client call, here always done.
package c.c.b.b.e.l;

public class PendingResult {
}
