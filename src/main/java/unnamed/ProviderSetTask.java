/*
 * Loads a provider list with ProviderLoader and, if it comes back complete, passes it to the
 * owner's selectProvider. fetchProviders must run before postProviders, because the second uses
 * the argument stored by the first.
 */
package unnamed;

import java.util.logging.Level;

class ProviderSetTask {


    String providerId;


    final TvProviderObserver owner;

    ProviderSetTask(TvProviderObserver t) {
        owner = t;
        providerId = null;
    }

    private String zipCode;


    /**
     * params[0] is the code passed to ProviderLoader; params[1] is kept so postProviders can hand
     * it to selectProvider as the match prefix. Fewer than two arguments throws.
     */
    protected ListState fetchProviders(String...params) {
        providerId = params[0];
        zipCode = params[1];
        return loadProviders(providerId);
    }

    protected void postProviders(ListState set) {


        try {


           // A null set (load failed) or an incomplete one is only logged.
           if (set == null || !set.getComplete()) {
               owner.logger().info("cannot get providers. ");
           } else {
               owner.selectProvider(set, zipCode);
           }
        } catch (Throwable t) {
            owner.logger().log(Level.SEVERE, "cannot post tv providers: ", t);
        }


    }




    /**
     * Returns null when ProviderLoader throws.
     */
    private ListState loadProviders(String providerCode) {
        ListState set = null;


        try {

            ProviderLoader task = new ProviderLoader(owner.app, providerCode);

            task.execute2();

            set = task.getProviderSet();


        } catch (Throwable t) {

            owner.logger().log(Level.SEVERE, "problem: ", t);
        }


        return set;
    }


}
