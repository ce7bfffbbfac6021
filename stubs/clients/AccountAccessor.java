// Stands in for Play services' account accessor (IAccountAccessor), which the first commit names
// clients.AccountAccessor.
package clients;

public interface AccountAccessor {
}
