/*
 * Holds an operator name together with a circle's full and short names; the constructor sets them
 * once and three getters read them back, and callers must handle the declared checked Exception.
 */
package com.dalsavia.portal.core.common;

public class CircleInf 
{
	
    private String circleName = null;
    private String circleShortName = null;
	private String operatorName = null;
    
    public  CircleInf(String operatorName, String circleName, String circleShortName) throws Exception {
    	this.circleName = circleName;
    	this.circleShortName = circleShortName;
		this.operatorName = operatorName;
    }
    
    //getters
    public String getCircleName() throws Exception {
		return circleName;
	}
    
	public  String getCircleShortName() throws Exception  {
		return circleShortName;
	}
	
	public String getOperatorName() throws Exception {
		return operatorName;
	}
	
}
