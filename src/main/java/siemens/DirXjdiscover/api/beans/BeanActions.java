/*
 * Supplies actions that, when performed, call a named public no-argument method on a target object
 * through reflection. Each nested action pairs a default method name with a bundle key whose
 * entries set up its display data; New, Delete and Properties also accept another method name.
 * BaseBeanAction holds the target and method name and makes the call in actionPerformed, so the
 * target only needs a matching public method.
 */
package siemens.DirXjdiscover.api.beans;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

public class BeanActions {
	
	/**
	 * Default method names looked up on the target; without a public no-argument method of that
	 * name, performing the action only logs an error.
	 */
	private static String NEW_ACTION 			= "newValue";
	private static String DELETE_ACTION 		= "deleteValue";
	private static String PROPERTIES_ACTION 	= "showProperties";
	private static String CUT_ACTION			= "cut";
	private static String COPY_ACTION			= "copy";
	private static String COPY_ACTION_HEX		= "copyhex";
	private static String PASTE_ACTION			= "paste";
	private static String SELECT_ALL_ACTION		= "selectAll";
	private static String MOVE_UP_ACTION		= "moveUp";
	private static String MOVE_DOWN_ACTION		= "moveDown"; 
	
	
	public static class NewValueAction extends BaseBeanAction
	{
		public NewValueAction(Object obj) {
			this(obj, NEW_ACTION);
		}
		/**
		 * methodName replaces the default, but the bundle entries stay those of NewValue, so the
		 * label is the same whichever method is called.
		 */
		public NewValueAction(Object obj, String methodName) {
			super(obj, methodName);
			initFromBundle("BeanActions.NewValue");
		}
	}

	public static class DeleteValueAction extends BaseBeanAction
	{
		public DeleteValueAction(Object obj) {
			this(obj, DELETE_ACTION);
		}
		public DeleteValueAction(Object obj, String methodName) {
			super(obj, methodName);
			initFromBundle("BeanActions.DeleteValue");
		}
		
	}

	public static class PropertiesAction extends BaseBeanAction
	{
		public PropertiesAction(Object obj) {
			this(obj, PROPERTIES_ACTION);
		}
		public PropertiesAction(Object obj, String methodName) {
			super(obj, methodName);
			initFromBundle("BeanActions.Properties");
		}
	}
	
	/**
	 * The clipboard, selection and move actions take no method name; each is fixed to its
	 * constant.
	 */
	public static class CutValueAction extends BaseBeanAction
	{
		public CutValueAction(Object obj)
		{
			super(obj, CUT_ACTION);
			initFromBundle("BeanActions.CutValue");
		}
		
	}

	public static class CopyValueAction extends BaseBeanAction
	{
		public CopyValueAction(Object obj)
		{
			super(obj, COPY_ACTION);
			initFromBundle("BeanActions.CopyValue");
		}
		
	}

	public static class CopyValueHexAction extends BaseBeanAction
	{
		public CopyValueHexAction(Object obj)
		{
			super(obj, COPY_ACTION_HEX);
			initFromBundle("BeanActions.CopyhexValue");
		}
		
	}	
	public static class PasteValueAction extends BaseBeanAction
	{
		public PasteValueAction(Object obj)
		{
			super(obj, PASTE_ACTION);
			initFromBundle("BeanActions.PasteValue");
		}
		
	}
	public static class SelectAllAction extends BaseBeanAction
	{
		public SelectAllAction(Object obj)
		{
			super(obj, SELECT_ALL_ACTION);
			initFromBundle("BeanActions.SelectAll");
		}
		
	}
	public static class MoveUpAction extends BaseBeanAction
	{
		public MoveUpAction(Object obj)
		{
			super(obj, MOVE_UP_ACTION);
			initFromBundle("BeanActions.MoveUp");
		}
		
	}
	public static class MoveDownAction extends BaseBeanAction
	{
		public MoveDownAction(Object obj)
		{
			super(obj, MOVE_DOWN_ACTION);
			initFromBundle("BeanActions.MoveDown");
		}
		
	}
	

	public static class BaseBeanAction extends SystemAction
	{
		private Object obj;
		private String methodName;
				
		/**
		 * With no target and no method name, actionPerformed does nothing.
		 */
		public BaseBeanAction()
		{
			obj = null;
			methodName = null;
		}
		
		public BaseBeanAction(Object obj, String methodName)
		{
			this.obj = obj;
			this.methodName = methodName;
		}

		/**
		 * Invokes the configured no-argument method on the bean via reflection.
		 */
		@Override
		public void actionPerformed(ActionEvent e)
		{
			if (null != obj && null != methodName)
			{
				try
				{
					// getMethod finds only public methods, inherited ones included, taking no
					// parameters; a name with only parameterized or non-public variants raises
					// NoSuchMethodException.
					Method method = obj.getClass().getMethod(methodName);
					// Suppresses the language access check, so a public method declared in a
					// non-public class can still be invoked.
					method.setAccessible(true);
					method.invoke(obj);
				}
				catch (NoSuchMethodException ex) {
					// All three failures are logged with the method name and not rethrown; an
					// exception thrown by the bean method itself arrives wrapped in
					// InvocationTargetException.
					ErrorLogger.exception("Error in calling Bean Method: " + methodName, ex);
				}
				catch (InvocationTargetException ex) {
					ErrorLogger.exception("Error in calling Bean Method: " + methodName, ex);
				}
				catch (IllegalAccessException ex) {
					ErrorLogger.exception("Error in calling Bean Method: " + methodName, ex);
				}
			}	
		}
		
	}
	
}
