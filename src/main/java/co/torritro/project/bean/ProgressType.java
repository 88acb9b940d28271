/*
 * Serializable holder of a code, name and position; the two-argument constructor leaves postion at
 * zero, like the no-argument one.
 */
package co.torritro.project.bean;

import java.io.Serializable;

public class ProgressType implements Serializable { 
	public String code;
	public String name;
	public int postion;
	
	public ProgressType() {}
	
	public ProgressType(int postion,String code,String name) {
		this.postion = postion;
		this.code = code;
		this.name = name;
	}

	public ProgressType(String code,String name) {
		this.code = code;
		this.name = name;
	}
	
}
