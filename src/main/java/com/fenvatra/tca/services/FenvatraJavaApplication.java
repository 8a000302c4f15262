/*
 * Acts as a factory for ten service proxies from this package. Each getter builds a fresh proxy,
 * registers it through the inherited register call, and returns it. Two calls to the same getter
 * therefore yield separate instances, each with its own input and output fields. Registration
 * happens before the caller receives the proxy, and any exception thrown by construction or
 * register is not caught here.
 */
package com.fenvatra.tca.services;

import com.transoft.cfa.ApplicationProxy;

public class FenvatraJavaApplication extends ApplicationProxy {

  // Constructor
  public FenvatraJavaApplication() {
  }

  // Usage:     SendEbiMsgServiceService service = objectName.getSendEbiMsgServiceService();
    public SendEbiMsgServiceService getSendEbiMsgServiceService() throws Exception { 
       // Because each call creates a new proxy, values set on one instance do not carry over to
       // the next one obtained here.
       SendEbiMsgServiceService service = new SendEbiMsgServiceService();
       register(service);     
       return service;
    }

  // Usage:     SendElsDataServiceService service = objectName.getSendElsDataServiceService();
    public SendElsDataServiceService getSendElsDataServiceService() throws Exception { 
       SendElsDataServiceService service = new SendElsDataServiceService();
       register(service);     
       return service;
    }

  // Usage:     LoadElsGoalInfoService service = objectName.getLoadElsGoalInfoService();
    public LoadElsGoalInfoService getLoadElsGoalInfoService() throws Exception { 
       LoadElsGoalInfoService service = new LoadElsGoalInfoService();
       register(service);     
       return service;
    }

  // Usage:     SendEmailServiceService service = objectName.getSendEmailServiceService();
    public SendEmailServiceService getSendEmailServiceService() throws Exception { 
       SendEmailServiceService service = new SendEmailServiceService();
       register(service);     
       return service;
    }

  // Usage:     ElsPerformanceServiceService service = objectName.getElsPerformanceServiceService();
    public ElsPerformanceServiceService getElsPerformanceServiceService() throws Exception { 
       ElsPerformanceServiceService service = new ElsPerformanceServiceService();
       register(service);     
       return service;
    }

  // Usage:     RunCustomCommandService service = objectName.getRunCustomCommandService();
    public RunCustomCommandService getRunCustomCommandService() throws Exception { 
       RunCustomCommandService service = new RunCustomCommandService();
       register(service);     
       return service;
    }

  // Usage:     PollFtpServiceService service = objectName.getPollFtpServiceService();
    public PollFtpServiceService getPollFtpServiceService() throws Exception { 
       // The getter name repeats "Service" because it is built from the class name
       // PollFtpServiceService.
       PollFtpServiceService service = new PollFtpServiceService();
       register(service);     
       return service;
    }

  // Usage:     FtpPutService service = objectName.getFtpPutService();
    public FtpPutService getFtpPutService() throws Exception { 
       // The returned FtpPutService starts with all five string inputs null until its setters run.
       FtpPutService service = new FtpPutService();
       register(service);     
       return service;
    }

  // Usage:     ConvertDateService service = objectName.getConvertDateService();
    public ConvertDateService getConvertDateService() throws Exception { 
       // The ConvertDateService returned here has null outputs and a 0 error code until execute or
       // a completed poll fills them.
       ConvertDateService service = new ConvertDateService();
       register(service);     
       return service;
    }

  // Usage:     RunReportService service = objectName.getRunReportService();
    public RunReportService getRunReportService() throws Exception { 
       RunReportService service = new RunReportService();
       register(service);     
       return service;
    }

}
