package com.belretec.VxDCOMWizard;

import java.io.File;

/**
 * Does the wizard's part: builds a co-class of two interfaces through NewTreeModel, prints what
 * validate returns and generates the file named on the command line from Calculator.idl.tmpl.
 */
public class WizardExample {
	public static void main (String[] args) throws Exception {
		ClassNode calculator = new ClassNode ("Calculator");
		NewTreeModel model = new NewTreeModel (calculator);

		InterfaceNode math = new InterfaceNode ("IMath");
		model.insertAtEnd (math, calculator);
		MethodNode add = new MethodNode ("Add");
		model.insertAtEnd (add, math);
		model.insertAtEnd (new ParamNode ("a", ParamNode.PTYPE_LONG, ParamNode.MTYPE_IN), add);
		model.insertAtEnd (new ParamNode ("b", ParamNode.PTYPE_LONG, ParamNode.MTYPE_IN), add);
		model.insertAtEnd (new ParamNode ("sum", ParamNode.PTYPE_PLONG, ParamNode.MTYPE_OUTRETVAL), add);
		MethodNode clear = new MethodNode ("Clear");
		model.insertAtEnd (clear, math);

		InterfaceNode display = new InterfaceNode ("IDisplay");
		model.insertAtEnd (display, calculator);
		MethodNode show = new MethodNode ("Show");
		model.insertAtEnd (show, display);
		model.insertAtEnd (new ParamNode ("text", ParamNode.PTYPE_BSTR, ParamNode.MTYPE_IN), show);

		System.out.println ("validate: " + calculator.validate ());

		new FileParser ("Calculator", calculator, null, null, null)
			.parse (new File ("example/Calculator.idl.tmpl"), new File (args[0]));
	}
}
