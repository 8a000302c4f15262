/*
 * Builds an EDICallService and registers it with this application before returning it.
 */
package services;

import com.transoft.cfa.ApplicationProxy;

public class FenvatraEDIApplication extends ApplicationProxy
{
   public EDICallService getEDICallService() throws Exception
   {
      EDICallService proxy = new EDICallService();
      register(proxy);
      return proxy;
   }
}
