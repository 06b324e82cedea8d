/*
 * Reads a class with ASM and writes it back with each traced method split in two: a stub under the
 * original name and the old body under a renamed method. Each traced method gets an index that
 * names its three static fields; the stubs read those fields with GETSTATIC, so CLINIT_PROXY must
 * fill them before any stub runs.
 */
package com.torbedex.commons.detect.method.bytecode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Type;

/**
 * Rewrites a class so that each method it declares, but constructors, the static initializer,
 * abstract and native methods, hands its call to the InjectMethodHandler that
 * TraceMethodHandlerFactory gives. The original body moves to the method's name plus
 * METHOD_POSTFIX; the handler fields are set up in CLINIT_PROXY, called first by the static
 * initializer.
 */
public class AsmInjectorStrategy implements InjectorStrategy, Constants {

	/**
	 * Indexed by ASM type sort: sort 0 is void, hence null, and sorts 1 to 8 are boolean through
	 * double; arrays and objects sort past the end, so they are never boxed.
	 */
	private static final String[] WRAPPERS = { null, "java/lang/Boolean", "java/lang/Character", "java/lang/Byte",
			"java/lang/Short", "java/lang/Integer", "java/lang/Float", "java/lang/Long", "java/lang/Double" };

	private static final String HANDLER = Type.getInternalName(InjectMethodHandler.class);

	private static final String HANDLER_DESCRIPTOR = Type.getDescriptor(InjectMethodHandler.class);

	public byte[] inject(byte[] byteCode) throws Exception {
		ClassReader reader = new ClassReader(byteCode);
		// COMPUTE_MAXS works out stack and local sizes, so visitMaxs(0, 0) is enough, but frames
		// are not computed, hence the explicit visitFrame in each stub.
		ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		reader.accept(new InjectClassAdapter(writer), 0);
		return writer.toByteArray();
	}

	private static class InjectClassAdapter extends ClassAdapter {
		/**
		 * Internal name with slashes, set in visit before any method is seen.
		 */
		private String owner;

		private boolean hasClassInit = false;

		/**
		 * name and descriptor of each traced method, in field index order.
		 */
		private List methods = new ArrayList();

		InjectClassAdapter(ClassWriter writer) {
			super(writer);
		}

		public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
			owner = name;
			super.visit(version, access, name, signature, superName, interfaces);
		}

		public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
			if ("<clinit>".equals(name)) {
				hasClassInit = true;
				return new ClassInitMethodVisitor(owner, super.visitMethod(access, name, desc, signature, exceptions));
			}
			// Bridge methods are also left as they are, along with constructors, abstract and
			// native methods.
			if ("<init>".equals(name) || (access & (ACC_ABSTRACT | ACC_NATIVE | ACC_BRIDGE)) != 0) {
				return super.visitMethod(access, name, desc, signature, exceptions);
			}
			// The index is the position in methods, and visitEnd walks the same list, so field
			// names match; the third traced method uses fields ending in 2.
			int index = methods.size();
			methods.add(new String[] { name, desc });
			writeDelegate(access, name, desc, signature, exceptions, index);
			// The stub takes the original name first; the body ASM then copies goes to the renamed
			// method with the same access and descriptor.
			return super.visitMethod(access, name + METHOD_POSTFIX, desc, signature, exceptions);
		}

		/**
		 * The method as declared: handler.invoke(this or null, method, methodProxy, boxed args),
		 * with the result unboxed and an InvocationTargetException unwrapped.
		 */
		private void writeDelegate(int access, String name, String desc, String signature, String[] exceptions, int index) {
			MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
			boolean isStatic = (access & ACC_STATIC) != 0;
			Type[] args = Type.getArgumentTypes(desc);
			Type result = Type.getReturnType(desc);
			Label start = new Label(), end = new Label(), unwrap = new Label();
			mv.visitCode();
			// Only the invoke call lies between start and end, so only its
			// InvocationTargetException is caught and unwrapped.
			mv.visitTryCatchBlock(start, end, unwrap, INVOCATION_TARGET_EXCEPTION);
			mv.visitLabel(start);
			mv.visitFieldInsn(GETSTATIC, owner, HANDLER_PREFIX + index, HANDLER_DESCRIPTOR);
			if (isStatic)
				mv.visitInsn(ACONST_NULL);
			else
				mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETSTATIC, owner, METHOD_PREFIX + index, METHOD_DESCRIPTOR);
			mv.visitFieldInsn(GETSTATIC, owner, METHOD_PROXY_PREFIX + index, METHOD_DESCRIPTOR);
			mv.visitLdcInsn(new Integer(args.length));
			mv.visitTypeInsn(ANEWARRAY, "java/lang/Object");
			// Static methods start at slot 0, instance methods at 1 past this; long and double
			// take two slots, so (int, long, String) load from slots 1, 2 and 4.
			int slot = isStatic ? 0 : 1;
			for (int i = 0; i < args.length; i++) {
				mv.visitInsn(DUP);
				mv.visitLdcInsn(new Integer(i));
				// getOpcode picks ILOAD, LLOAD, FLOAD, DLOAD or ALOAD for the type.
				mv.visitVarInsn(args[i].getOpcode(ILOAD), slot);
				if (args[i].getSort() < WRAPPERS.length) {
					String wrapper = WRAPPERS[args[i].getSort()];
					mv.visitMethodInsn(INVOKESTATIC, wrapper, "valueOf", "(" + args[i].getDescriptor() + ")L" + wrapper + ";");
				}
				mv.visitInsn(AASTORE);
				slot += args[i].getSize();
			}
			mv.visitMethodInsn(INVOKEINTERFACE, HANDLER, "invoke", Type.getMethodDescriptor(Type.getType(Object.class),
					new Type[] { Type.getType(Object.class), Type.getType(Method.class), Type.getType(Method.class),
							Type.getType(Object[].class) }));
			mv.visitLabel(end);
			if (result.getSort() == Type.VOID) {
				// A void method drops the Object the handler returned.
				mv.visitInsn(POP);
			} else if (result.getSort() < WRAPPERS.length) {
				String wrapper = WRAPPERS[result.getSort()];
				mv.visitTypeInsn(CHECKCAST, wrapper);
				// Unboxes by name: int gives Integer.intValue with descriptor ()I.
				mv.visitMethodInsn(INVOKEVIRTUAL, wrapper, result.getClassName() + "Value", "()" + result.getDescriptor());
			} else {
				// CHECKCAST takes an array's descriptor but an object's internal name.
				mv.visitTypeInsn(CHECKCAST, result.getSort() == Type.ARRAY ? result.getDescriptor() : result.getInternalName());
			}
			mv.visitInsn(result.getOpcode(IRETURN));
			mv.visitLabel(unwrap);
			// Stack holds just the caught exception and the locals are unchanged; the frame is
			// written by hand because frames are not computed.
			mv.visitFrame(F_SAME1, 0, null, 1, new Object[] { INVOCATION_TARGET_EXCEPTION });
			mv.visitMethodInsn(INVOKEVIRTUAL, INVOCATION_TARGET_EXCEPTION, "getTargetException", "()Ljava/lang/Throwable;");
			// Throws the cause, so callers see the old body's exception rather than the reflective
			// wrapper.
			mv.visitInsn(ATHROW);
			mv.visitMaxs(0, 0);
			mv.visitEnd();
		}

		/**
		 * Adds the handler fields, CLINIT_PROXY and, where the class has none, a static initializer.
		 */
		public void visitEnd() {
			int fieldAccess = ACC_PRIVATE | ACC_STATIC | ACC_SYNTHETIC;
			MethodVisitor mv = super.visitMethod(ACC_PRIVATE | ACC_STATIC | ACC_SYNTHETIC, CLINIT_PROXY, "()V", null, null);
			mv.visitCode();
			for (int i = 0; i < methods.size(); i++) {
				String name = ((String[]) methods.get(i))[0];
				String desc = ((String[]) methods.get(i))[1];
				super.visitField(fieldAccess, HANDLER_PREFIX + i, HANDLER_DESCRIPTOR, null, null).visitEnd();
				super.visitField(fieldAccess, METHOD_PREFIX + i, METHOD_DESCRIPTOR, null, null).visitEnd();
				super.visitField(fieldAccess, METHOD_PROXY_PREFIX + i, METHOD_DESCRIPTOR, null, null).visitEnd();
				// Class name in dotted form for getMethodHandler.
				mv.visitLdcInsn(owner.replace('/', '.'));
				mv.visitLdcInsn(name);
				mv.visitLdcInsn(desc);
				mv.visitMethodInsn(INVOKESTATIC, Type.getInternalName(TraceMethodHandlerFactory.class), "getMethodHandler",
						"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)" + HANDLER_DESCRIPTOR);
				mv.visitFieldInsn(PUTSTATIC, owner, HANDLER_PREFIX + i, HANDLER_DESCRIPTOR);
				writeGetMethod(mv, name, desc, METHOD_PREFIX + i);
				// The stub and the renamed body each get their own Method field.
				writeGetMethod(mv, name + METHOD_POSTFIX, desc, METHOD_PROXY_PREFIX + i);
			}
			mv.visitInsn(RETURN);
			mv.visitMaxs(0, 0);
			mv.visitEnd();
			// A class without a static initializer gets an empty one, built through
			// ClassInitMethodVisitor like a declared one, so the fields are still set up.
			if (!hasClassInit) {
				mv = new ClassInitMethodVisitor(owner, super.visitMethod(ACC_STATIC, "<clinit>", "()V", null, null));
				mv.visitCode();
				mv.visitInsn(RETURN);
				mv.visitMaxs(0, 0);
				mv.visitEnd();
			}
			super.visitEnd();
		}

		/**
		 * field = Owner.class.getDeclaredMethod(name, parameter classes), made accessible.
		 */
		private void writeGetMethod(MethodVisitor mv, String name, String desc, String field) {
			Type[] args = Type.getArgumentTypes(desc);
			mv.visitLdcInsn(Type.getObjectType(owner));
			mv.visitLdcInsn(name);
			mv.visitLdcInsn(new Integer(args.length));
			mv.visitTypeInsn(ANEWARRAY, "java/lang/Class");
			for (int i = 0; i < args.length; i++) {
				mv.visitInsn(DUP);
				mv.visitLdcInsn(new Integer(i));
				// Primitive parameters use the wrapper's TYPE field, e.g. int gives Integer.TYPE,
				// since no class constant exists for a primitive; arrays and objects load as class
				// constants.
				if (args[i].getSort() < WRAPPERS.length) {
					mv.visitFieldInsn(GETSTATIC, WRAPPERS[args[i].getSort()], "TYPE", CLASS_DESCRIPTOR);
				} else {
					mv.visitLdcInsn(args[i]);
				}
				mv.visitInsn(AASTORE);
			}
			mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Class", "getDeclaredMethod",
					"(Ljava/lang/String;[Ljava/lang/Class;)" + METHOD_DESCRIPTOR);
			// DUP keeps one Method for PUTSTATIC after setAccessible consumes the other;
			// setAccessible(true) stops access checks refusing reflective calls on a private
			// method.
			mv.visitInsn(DUP);
			mv.visitInsn(ICONST_1);
			mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/reflect/Method", "setAccessible", "(Z)V");
			mv.visitFieldInsn(PUTSTATIC, owner, field, METHOD_DESCRIPTOR);
		}
	}
}
